/*
 * Walks from the code-login screen through password login to forgot-password, has the backend send
 * an SMS code, and sets the new password 654321 with it. The backend only prints the code, so
 * setUp tees System.out into a buffer and sentCode pulls the six digits for MOBILE out of it.
 * tearDown restores the real stream before stopping the backend. Two logins through the model
 * manager at the end show the old password now fails with 500 and the new one succeeds with 200.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.usercenter.view.ForgetPasswordNewActivity;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password, reached from password login: the SMS code the backend sends (to its log) sets a
 * new password for the mobile; the old one no longer logs in and the new one does.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /**
     * The test member's mobile, used by the form, the SMS pattern and both logins.
     */
    private static final String MOBILE = "13800000001";
    /**
     * Everything printed while the test runs. Guarded by its own monitor, because the tee writes
     * to it and sentCode reads it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        // Kept so the tee can still forward to the console and tearDown can put it back.
        stdout = System.out;
        // the backend "sends" SMS codes to its log; keep a copy of what it prints
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte still reaches the real console, and is also copied to log under the
                // same lock that sentCode takes.
                stdout.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    @After
    public void tearDown() {
        // Restored first, so the stream of the next test is not wrapped around this one's buffer.
        System.setOut(stdout);
        AppRunner.stopBackend();
    }

    /**
     * Finds the first "SMS code for 13800000001 … : dddddd" in the log and returns its six digits,
     * or null while none has been printed. For example, a line "SMS code for 13800000001 x:
     * 482913" yields "482913". If several codes were sent, the earliest one wins.
     */
    private String sentCode() {
        synchronized (log) {
            Matcher m = Pattern.compile("SMS code for " + MOBILE + " .*?: (\\d{6})").matcher(log.toString());
            return m.find() ? m.group(1) : null;
        }
    }

    /**
     * Returns the first code the login answers with: -1 if onError fires, or 0 if nothing arrives
     * within 10000 ms. It does not assert itself; the caller compares the result.
     */
    private int login(AppRunner runner, String password) {
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(runner.app()).login("{\"mobile\":\"" + MOBILE + "\",\"password\":\"" + password + "\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        codes.add(-1);
                    }
                });
        // The result of the wait is ignored here; an empty list is turned into 0 below.
        runner.runUntil(() -> !codes.isEmpty(), 10000);
        return codes.isEmpty() ? 0 : codes.get(0);
    }

    @Test
    public void smsCodeSetsANewPassword() {
        // Built inside the test, after setUp has started the backend.
        AppRunner runner = new AppRunner();
        // The colours the start stores from the app config (its theme_color); the screens parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        // Opened by its intent action, the package name plus ".usercenter.login", which is the
        // code-login screen.
        Activity codeLogin = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        runner.run(300);
        codeLogin.findViewById(R.id.login_by_password_tv).performClick();
        // The screen current 300 ms after the tap, which is the password login.
        Activity passwordLogin = runner.run(300);
        passwordLogin.findViewById(R.id.forget_password_tv).performClick();
        Activity forget = runner.run(300);
        assertTrue(forget instanceof ForgetPasswordNewActivity);

        ((EditText) forget.findViewById(R.id.mobile_et)).setText(MOBILE);
        forget.findViewById(R.id.validate_code_btn).performClick();
        // Waits until the backend has printed a code for MOBILE; the same code is then typed into
        // the form.
        assertTrue(runner.runUntil(() -> sentCode() != null, 10000));
        ((EditText) forget.findViewById(R.id.validate_code_et)).setText(sentCode());
        ((EditText) forget.findViewById(R.id.psw_1)).setText("654321");
        ((EditText) forget.findViewById(R.id.psw_2)).setText("654321");
        forget.findViewById(R.id.login_btn).performClick();
        // The screen closes itself once the server accepts the code and the new password.
        assertTrue(runner.runUntil(forget::isFinishing, 10000));

        // The old password now fails with 500 and the new one succeeds with 200.
        assertEquals(500, login(runner, "123456"));
        assertEquals(200, login(runner, "654321"));
    }
}
