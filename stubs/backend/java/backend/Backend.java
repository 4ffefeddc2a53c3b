// Stands in for the app's backend server (TMServerConfig.BASE_URL and the monitor host): a small
// local HTTP program that answers the paths the app calls, from the data files under
// stubs/backend/data, keeping what the app sends.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program: a route table from path to handler, filled by one class per module prefix
 * (AppApi, MemberApi, ...). A module is added with one line in {@link #routes}.
 *
 * Settings (system properties): backend.port (default 8090), backend.data (default
 * stubs/backend/data), backend.store (a folder where what the app sends is saved; unset keeps it
 * in memory only).
 */
public class Backend {

    /** A path's handler. It returns a JsonElement (sent as JSON), a String, or a {@link Reply}. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;
    public static Store store;

    /** Every module registers its paths here. */
    private static void routes() {
        AppApi.register();
        MemberApi.register();
        NewsRoutes.register();
        PoliticsApi.register();
        ExpressApi.register();
        ViolationApi.register();
        QrcodeApi.register();
        BurstRoutes.register();
        DiscoverRoutes.register();
        VideoRoutes.register();
        LiveXmRoutes.register();
        DevkitRoutes.register();
        DiscloseRoutes.register();
        DiscountRoutes.register();
        MemberCentreApi.register();
        LiveRoutes.register();
        LbsRoutes.register();
        SnsApi.register();
    }

    /**
     * Adds a path; the path is matched without case, leading or trailing "/" and ".html". A path
     * ending in "/*" takes every path under that prefix.
     */
    public static void route(String path, Handler handler) {
        ROUTES.put(normalize(path), handler);
    }

    static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/+", "/");
        if (p.endsWith(".html")) p = p.substring(0, p.length() - 5);
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        String data = System.getProperty("backend.data", "stubs/backend/data");
        String saved = System.getProperty("backend.store");
        store = new Store(new File(data), saved == null || saved.isEmpty() ? null : new File(saved));
        ROUTES.clear();
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::serve);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("backend.port", 8090));
        log("listening on http://127.0.0.1:" + port + " with data " + store.dataDir.getAbsolutePath()
                + (store.saveDir != null ? ", saving to " + store.saveDir.getAbsolutePath() : ""));
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(ex);
            String path = normalize(ex.getRequestURI().getPath());
            Handler handler = ROUTES.get(path);
            if (handler == null && path.contains("/")) handler = ROUTES.get(path.substring(0, path.indexOf('/')) + "/*");
            if (handler == null) {
                reply = Reply.json(404, Json.fail(404, "no such path: " + ex.getRequestURI().getPath()));
            } else if (req.badKey) {
                reply = Reply.json(200, Json.fail(403, "tmencryptkey does not match"));
            } else {
                reply = toReply(handler.handle(req), req);
            }
        } catch (Req.NotLoggedIn e) {
            reply = toReply(Json.fail(501, "用户信息过期,请重新登录"), req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.fail(500, String.valueOf(e.getMessage())));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (req != null && req.crypto != null ? " (encrypted)" : "") + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** An answer in the envelope goes out encrypted when the request came encrypted. */
    private static Reply toReply(Object result, Req req) {
        if (result instanceof Reply) return (Reply) result;
        if (result instanceof String) return Reply.text((String) result);
        JsonElement json = (JsonElement) result;
        if (req != null && req.crypto != null && json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject().deepCopy();
            JsonElement data = o.get("data");
            if (data != null && (data.isJsonObject() || data.isJsonArray())) {
                o.addProperty("data", req.crypto.encryptAnswer(data.toString()));
                o.addProperty("tmencrypt", "1");
                json = o;
            }
        }
        return Reply.json(200, json);
    }

    /** A whole HTTP answer: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
