// Stands in for the app's backend server: the devkit's paths. The app config that devkit's
// ServerConfig fetches (data/devkit/app_config.json, sent AES-encrypted as hex with the key the code
// gives), the file store that config names (PUT and GET /<bucket>/<key>, the files kept on disk with
// the other uploads) and the OSS STS answer.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DevkitRoutes {

    /** The key devkit's ServerConfig decrypts the app config with. */
    static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    /** The last app config request, whose headers (token, TMEncryptBean) can be read. */
    public static volatile Req lastConfigRequest;

    static void register() {
        Backend.route("/fcinformation/AppConfig/getConfFront", DevkitRoutes::appConfig);
        Backend.route("/fcpublic/aliyun/getAppToken", DevkitRoutes::stsToken);
        JsonElement config = Backend.store.data("devkit/app_config.json");
        if (config == null) return;
        JsonObject c = config.getAsJsonObject().getAsJsonObject("config_json");
        // the OBS and the OSS bucket that the config names
        for (String key : new String[]{"huawei_obs_Bucket", "bucket"}) {
            if (c.has(key) && !c.get(key).getAsString().isEmpty()) {
                String bucket = c.get(key).getAsString();
                Backend.route("/" + bucket + "/*", req -> object(bucket, req));
            }
        }
    }

    /** {code, msg, data}: data the app config as hex; an empty store address is this server. */
    static Object appConfig(Req req) throws Exception {
        lastConfigRequest = req;
        JsonElement config = Backend.store.data("devkit/app_config.json");
        if (config == null) return Json.fail(404, "no app config");
        JsonObject c = config.getAsJsonObject().getAsJsonObject("config_json");
        for (String key : new String[]{"huawei_obs_server", "endpoint"}) {
            if (c.has(key) && c.get(key).getAsString().isEmpty()) c.addProperty(key, req.baseUrl);
        }
        return Json.ok("ok", new JsonPrimitive(encrypt(config.toString())));
    }

    /**
     * PUT keeps the body as the object's file under the uploads folder; GET sends it back. The key
     * is the address's path decoded as the object address encodes it ("b+2.txt" is "b 2.txt").
     */
    static Object object(String bucket, Req req) throws Exception {
        File dir = new File(Backend.store.uploadDir(), bucket);
        String key = URLDecoder.decode(req.rawPath.replaceFirst("^/+[^/]+/", ""), "UTF-8");
        if (!"PUT".equals(req.method)) return AppApi.file(dir, "/" + bucket + "/" + key);
        if (key.isEmpty() || key.contains("..")) return new Backend.Reply(400, "text/plain", "bad key".getBytes());
        File f = new File(dir, key);
        Files.createDirectories(f.getParentFile().toPath());
        Files.write(f.toPath(), req.body);
        return new Backend.Reply(200, "text/plain", new byte[0]);
    }

    /** Temporary OSS credentials as an STS server answers them, valid for an hour. */
    static Object stsToken(Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", 200);
        o.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("SecurityToken", UUID.randomUUID().toString());
        o.addProperty("Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
        return o;
    }

    /** AES/ECB/PKCS5Padding, as hex: what devkit's AESUtils.decryptFromHexStr opens. */
    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_PASSWORD.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
