/*
 * Exercises TMModelManager and TMUserApi against the local backend. Each call's callback adds its
 * answer to a list, and await pumps the main looper for up to 10 s until the first answer arrives.
 * login returns "code msg" and memberInfo returns the parsed JSON, with an error turned into a
 * code -1 object so that it still parses. The static TMEncryptBean.encrypt flag is switched on
 * only around the upload and reset in finally.
 */
package com.pelnelix.ventures.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Through the app's own models: a wrong password gives no token, and after logout the token the
 * app held is refused. With traffic encryption on, an upload (the profile and verification
 * pictures) reaches the backend's disk and its link comes back through the app's decryption.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndUploadTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void wrongPasswordGivesNoTokenAndLogoutEndsIt() throws Exception {
        // A wrong password is answered with code 500 and its message.
        assertEquals("500 账号或密码错误", login("13800000001", "wrong"));
        // 501 is the member-info answer when the app holds no accepted token.
        assertEquals(501, memberInfo().get("code").getAsInt());

        // The correct login's answer is not checked; the logout below relies on it.
        login("13800000001", "123456");
        final List<Integer> out = new ArrayList<>();
        // Only onNext is overridden, so an error is not recorded and the test fails at await with
        // "no answer".
        TMModelManager.getInstance(ctx).logout(new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse response) {
                out.add(code);
            }
        });
        await(out);
        assertEquals(200, (int) out.get(0));
        // After logout, the same request is refused with 501 again.
        assertEquals(501, memberInfo().get("code").getAsInt());
    }

    @Test
    public void encryptedUploadIsKeptAndItsLinkComesBackDecrypted() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        final List<Object> out = new ArrayList<>();
        // The finally block resets the flag even if await fails, so later tests run unencrypted.
        TMEncryptBean.encrypt = true;
        try {
            TMModelManager.getInstance(ctx).fileUpload("local", file, "a.txt", new RxResultCallback<TMResponse>() {
                @Override
                public void onNext(Object tag, int code, String msg, TMResponse response) {
                    out.add(response.getData());
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    // An error is stored in place of the data, which makes the cast below fail the
                    // test.
                    out.add(e);
                }
            });
            await(out);
        } finally {
            TMEncryptBean.encrypt = false;
        }
        // The decrypted data is a map that holds the file's "url".
        String url = (String) ((Map<?, ?>) out.get(0)).get("url");
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the single token the whole stream, so the file's full
            // contents are compared.
            assertEquals("hello", in.useDelimiter("\\A").next());
        }
    }

    private String login(String mobile, String password) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("password", password);
        // An empty code field, because this login goes by password.
        json.addProperty("code", "");
        final List<String> out = new ArrayList<>();
        TMModelManager.getInstance(ctx).login(json.toString(), new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                out.add(code + " " + msg);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                out.add("error " + e);
            }
        });
        await(out);
        return out.get(0);
    }

    private JsonObject memberInfo() throws Exception {
        final List<String> out = new ArrayList<>();
        TMUserApi.getInstance(ctx).getMemberInfoNew("", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                out.add(response);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                out.add("{\"code\":-1,\"msg\":\"" + e + "\"}");
            }
        });
        await(out);
        return JsonParser.parseString(out.get(0)).getAsJsonObject();
    }

    /**
     * Idling the main looper runs the callbacks posted to it. After 10 s with no answer, the
     * assertion fails with "no answer".
     */
    private static void await(List<?> out) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", !out.isEmpty());
    }
}
