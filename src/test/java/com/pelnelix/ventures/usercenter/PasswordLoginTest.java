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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Password login as a user reaches it: the login action opens code login, "密码登录" opens the
 * password screen, and logging in there with the seeded member stores the member and tells
 * TMLoginManager's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private final List<String> heard = new ArrayList<>();
    private final TMLoginManager.OnLoginListener listener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            heard.add("login");
        }

        @Override
        public void onLogout() {
            heard.add("logout");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        TMLoginManager.registerLoginChangeListener(listener);
    }

    @After
    public void tearDown() {
        TMLoginManager.unregisterLoginChangeListener(listener);
        AppRunner.stopBackend();
    }

    @Test
    public void passwordLoginTellsTheLoginListeners() {
        AppRunner runner = new AppRunner();
        // The colours the start stores from the app config (its theme_color); the screens parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        Activity codeLogin = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        assertTrue(codeLogin instanceof LoginByValidateCodeActivity);
        runner.run(300);

        codeLogin.findViewById(R.id.login_by_password_tv).performClick();
        Activity passwordLogin = runner.run(300);
        assertTrue(passwordLogin instanceof LoginByPassWordActivity);

        ((EditText) passwordLogin.findViewById(R.id.mobile_et)).setText("13800000001");
        ((EditText) passwordLogin.findViewById(R.id.password_et)).setText("123456");
        ((CheckBox) passwordLogin.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        passwordLogin.findViewById(R.id.login_btn).performClick();

        assertTrue(runner.runUntil(() -> heard.contains("login"), 10000));
        assertEquals("13800000001", TMSharedPUtil.getTMUser(runner.app()).getMobile());
        assertTrue(runner.runUntil(passwordLogin::isFinishing, 5000));
    }
}
