package com.pelnelix.ventures.devkit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The devkit paths of the backend, answered in the test's process: the encrypted app config
 * (fcinformation/AppConfig/getConfFront), which names Huawei OBS on this server as the file store,
 * and that store's bucket "tmupload" (PUT /tmupload/<key>). One server for the whole run, because
 * DevApi keeps the BASE_URL it was first built with.
 */
final class DevkitServer {

    static final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    static volatile Headers configRequestHeaders;
    private static String url;

    static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            url = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/fcinformation/AppConfig/getConfFront", exchange -> {
                configRequestHeaders = exchange.getRequestHeaders();
                String config = "{\"config_id\":1,\"config_json\":{\"webview_userAgent\":\"tm-app/1\","
                        + "\"cloudCompany\":\"huaweiyun_OBS\",\"huawei_obs_server\":\"" + url + "\","
                        + "\"huawei_obs_Bucket\":\"tmupload\",\"huawei_obs_access_key_id\":\"local\","
                        + "\"huawei_obs_secret_access_key\":\"local\"}}";
                answer(exchange, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":\"" + encrypt(config) + "\"}");
            });
            server.createContext("/tmupload/", exchange -> {
                String key = exchange.getRequestURI().getPath().substring("/tmupload/".length());
                if ("PUT".equals(exchange.getRequestMethod())) {
                    stored.put(key, readAll(exchange));
                    exchange.getResponseHeaders().add("ETag", "\"local\"");
                    answer(exchange, 200, "");
                } else {
                    answer(exchange, 404, "");
                }
            });
            server.start();
        }
        TMServerConfig.BASE_URL = url;
        return url;
    }

    /** A fresh TmDevkit built from the given base config. */
    static TmDevkit initDevkit(Context context, String baseConfig) throws Exception {
        TMSharedPUtil.saveTMBaseConfig(context, baseConfig);
        Field field = TmDevkit.class.getDeclaredField("sTmDevkit");
        field.setAccessible(true);
        field.set(null, null);
        return TmDevkit.init(context);
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** AES/ECB/PKCS5Padding with the key devkit's ServerConfig gives, as hex. */
    private static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
