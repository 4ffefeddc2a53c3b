/*
 * A local HttpServer answers the member login path with fixed JSON, and TMServerConfig.BASE_URL is
 * pointed at it for the test. TMLogin's callback records code, msg, nickname and the stored token
 * in one string. Reading the token inside onNext shows it was saved before the caller was told.
 */
package com.pelnelix.ventures.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMLogin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * TMLogin posts the login, the answer's code, msg and data reach the caller as a TMUser, and the
 * user and token are stored before the caller hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginRequestTest {
    private HttpServer server;
    /**
     * BASE_URL is static and changed by the test, so its earlier value is kept here and restored
     * in tearDown for later tests.
     */
    private final String baseUrl = TMServerConfig.BASE_URL;

    @After
    public void tearDown() {
        TMServerConfig.BASE_URL = baseUrl;
        if (server != null) server.stop(0);
    }

    @Test
    public void loginAnswerIsParsedAndStored() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/member/login/memberLogin", exchange -> {
            byte[] body = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"member_id\":5,\"member_nickname\":\"Li\",\"token\":\"t-5\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set before login is called, so the request is sent to the local server.
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        final Context ctx = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();

        TMLogin.getInstance(ctx).login("{\"mobile\":\"13800000000\"}", new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                // The token is read from storage, not from user, so "t-5" here means it was
                // already saved when onNext ran.
                seen.add(code + " " + msg + " " + user.getMember_nickname() + " " + TMSharedPUtil.getTMToken(ctx));
            }

            @Override
            public void onError(Object tag, Throwable e) {
                seen.add("error " + e);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper so callbacks posted there can run, and gives up after 10 seconds
        // if none arrive.
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // One entry only; a failure would appear as "error ..." and an empty list means no answer
        // in time.
        assertEquals("[200 ok Li t-5]", seen.toString());
        assertEquals(5, TMSharedPUtil.getTMUser(ctx).getMember_id());
    }
}
