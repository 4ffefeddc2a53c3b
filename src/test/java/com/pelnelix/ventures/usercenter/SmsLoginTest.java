package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;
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
 * SMS login on the login screen: the code the backend sends (to its log) logs in a mobile it has
 * not seen, which becomes a new member;
 * the screen closes once the member's info has been loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    private static final String MOBILE = "13900000002";
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;
    private final List<String> heard = new ArrayList<>();
    private final TMLoginManager.OnLoginListener listener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            heard.add("login");
        }

        @Override
        public void onLogout() {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        stdout = System.out;
        // the backend "sends" SMS codes to its log; keep a copy of what it prints
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
        TMLoginManager.registerLoginChangeListener(listener);
    }

    @After
    public void tearDown() {
        TMLoginManager.unregisterLoginChangeListener(listener);
        System.setOut(stdout);
        AppRunner.stopBackend();
    }

    private String sentCode() {
        synchronized (log) {
            Matcher m = Pattern.compile("SMS code for " + MOBILE + " .*?: (\\d{6})").matcher(log.toString());
            return m.find() ? m.group(1) : null;
        }
    }

    @Test
    public void smsCodeLogsInANewMember() {
        AppRunner runner = new AppRunner();
        // The colours the start stores from the app config (its theme_color); the screens parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        Activity login = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        runner.run(300);

        ((EditText) login.findViewById(R.id.mobile_et)).setText(MOBILE);
        login.findViewById(R.id.validate_code_btn).performClick();
        assertTrue(runner.runUntil(() -> sentCode() != null, 10000));

        ((EditText) login.findViewById(R.id.validate_code_et)).setText(sentCode());
        ((CheckBox) login.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();

        assertTrue(runner.runUntil(() -> heard.contains("login"), 10000));
        assertEquals(MOBILE, TMSharedPUtil.getTMUser(runner.app()).getMobile());
        assertTrue(runner.runUntil(login::isFinishing, 10000));
    }
}
