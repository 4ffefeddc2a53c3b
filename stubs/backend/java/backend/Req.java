// Stands in for the app's backend server: one request as the handlers see it, with the query,
// the JSON, form or multipart body, the TMEncryptBean traffic decryption, and the logged-in user
// that the "token" header names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    /** Thrown by {@link #user()} when the token is missing or unknown; answered with code 501. */
    public static class NotLoggedIn extends RuntimeException {
    }

    public final String method;
    public final String path;
    /** The path as it came, still percent-encoded. */
    public final String rawPath;
    /** Query, form fields and JSON body members, decrypted when the request came encrypted. */
    public final JsonObject params = new JsonObject();
    /** Files of a multipart body, by part name. */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The body as it came (a PUT's is a file, left unparsed). */
    public final byte[] body;
    public final String baseUrl;
    private final HttpExchange ex;
    /** Set when the request carried tm_encrypt_data: the answer is then encrypted too. */
    Crypto crypto;
    boolean badKey;

    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    Req(HttpExchange ex) throws Exception {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        rawPath = ex.getRequestURI().getRawPath();
        String host = header("Host");
        baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) readPairs(query, false);
        body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        if (body.length > 0 && !"PUT".equals(method)) {
            if (type != null && type.startsWith("multipart/")) {
                readMultipart(body, type);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    readJson(text);
                } else {
                    readPairs(text, true);
                }
            }
        }
        String flag = header("tmencrypt");
        if ("1".equals(flag) && params.has("tm_encrypt_data")) {
            crypto = new Crypto(header("tmtimestamp"), header("tmrandomnum"));
            badKey = !crypto.keyMatches(header("tmencryptkey"));
            if (!badKey) {
                String plain = crypto.decryptRequest(params.remove("tm_encrypt_data").getAsString());
                readJson(plain);
                // GET parameters were encrypted as they stood in the URL, still percent-encoded.
                if ("GET".equals(method)) {
                    for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            e.setValue(new com.google.gson.JsonPrimitive(decode(e.getValue().getAsString(), false)));
                        }
                    }
                }
            }
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** A parameter as text, or def when absent or null. */
    public String str(String name, String def) {
        JsonElement e = params.get(name);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String str(String name) {
        return str(name, "");
    }

    public int integer(String name, int def) {
        try {
            return Integer.parseInt(str(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The token the app sends in its "token" header (or, failing that, as a parameter). */
    public String token() {
        String t = header("token");
        return t != null && !t.isEmpty() ? t : str("token", null);
    }

    /** The logged-in member, or a 501 answer ("login expired") when the token names none. */
    public JsonObject user() {
        JsonObject user = MemberApi.byToken(token());
        if (user == null) throw new NotLoggedIn();
        return user;
    }

    /** The logged-in member, or null. */
    public JsonObject userOrNull() {
        return MemberApi.byToken(token());
    }

    private void readJson(String text) {
        JsonElement json = JsonParser.parseString(text);
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) params.add(e.getKey(), e.getValue());
        }
    }

    /** Query strings keep '+' (the encrypted data is raw Base64); form bodies turn it to a space. */
    private void readPairs(String text, boolean form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(key, key.equals("tm_encrypt_data") ? value : decode(value, form));
        }
    }

    static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void readMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Upload(fileName, content));
                } else {
                    params.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
