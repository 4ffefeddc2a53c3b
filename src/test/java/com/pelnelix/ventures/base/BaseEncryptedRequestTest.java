/*
 * A local HttpServer plays the server side of the encryption protocol. It reads the tmtimestamp
 * and tmrandomnum headers and decrypts the tm_encrypt_data query with two 16-character values
 * built from MD5 and Base64 of those headers. It answers with data encrypted under a different
 * pair built from the same headers, marked with tmencrypt "1". The client is a TMApiManager
 * carrying TMEncryptBean's headers and EncryptInterceptorUpload. The test checks both what the
 * server decrypted and what the caller finally reads.
 */
package com.pelnelix.ventures.base;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptorUpload;
import com.pelnelix.ventures.tools.encrypt.Encrypt;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A request sent with TMEncryptBean's headers through EncryptInterceptorUpload reaches a local
 * server with its query encrypted, and the server's encrypted answer comes back decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseEncryptedRequestTest {
    /**
     * Retrofit interface whose plain id query is replaced by the interceptor with the encrypted
     * tm_encrypt_data value.
     */
    interface Service {
        @GET("api/item")
        Observable<ResponseBody> item(@Query("id") int id);
    }

    private HttpServer server;

    @After
    public void tearDown() {
        // server stays null if create threw, so stop is only called on one that exists; 0 means no
        // grace delay.
        if (server != null) server.stop(0);
    }

    @Test
    public void encryptedQueryAndEncryptedAnswer() throws Exception {
        // The handler runs on the server's own thread, so the decrypted query is passed back
        // through an AtomicReference.
        final AtomicReference<String> seenQuery = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/item", exchange -> {
            String ts = exchange.getRequestHeaders().getFirst("tmtimestamp");
            String rnd = exchange.getRequestHeaders().getFirst("tmrandomnum");
            // Assumes the raw query holds only tm_encrypt_data=<value> and cuts the name off to
            // leave the encrypted value.
            String secret = exchange.getRequestURI().getRawQuery().substring("tm_encrypt_data=".length());
            // the server's side of the protocol: the request key, then the answer key
            seenQuery.set(Encrypt.AESDecrypt(secret, Encrypt.MD5(Encrypt.encryptBASE64(ts) + Encrypt.MD5(rnd)).substring(0, 16),
                    Encrypt.MD5(Encrypt.encryptBASE64(rnd) + Encrypt.MD5(ts)).substring(0, 16)));
            // The answer pair differs from the request pair: the timestamp is hashed with itself,
            // and the random number alone gives the second value. The client must derive it the
            // same way to read the data.
            String data = Encrypt.AESEncrypt("{\"title\":\"hello\"}", Encrypt.MD5(Encrypt.encryptBASE64(ts) + Encrypt.MD5(ts)).substring(0, 16),
                    Encrypt.MD5(rnd).substring(0, 16));
            // tmencrypt "1" marks data as an encrypted string rather than a JSON object.
            byte[] body = ("{\"code\":200,\"tmencrypt\":\"1\",\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        TMEncryptBean bean = new TMEncryptBean();
        bean.tempEncrypt = true;
        // Cache is off, so the answer must come from the local server.
        TMApiManager manager = new TMApiManager.Builder(RuntimeEnvironment.getApplication())
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addHeader(bean.getEncryptHeader())
                .addInterceptor(new EncryptInterceptorUpload())
                .addCache(false)
                .build();

        // blockingFirst waits on the calling thread for the single answer.
        String answer = manager.create(Service.class).item(7).blockingFirst().string();

        // The int 7 arrives as the string "7" inside a JSON object: the query parameters were sent
        // as JSON before encryption.
        assertEquals("{\"id\":\"7\"}", seenQuery.get());
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(200, json.get("code").getAsInt());
        // data is now a JSON object again, so the body reached the caller already decrypted.
        assertEquals("hello", json.getAsJsonObject("data").get("title").getAsString());
    }
}
