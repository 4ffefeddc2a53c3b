/*
 * Drives the login screens under Robolectric against the backend that AppRunner starts before each
 * test and stops after it. Both tests reach the password screen the same way, then fill in the
 * seeded mobile and password and tick the agreement box. The first waits for the listener to hear
 * the login and for the member to be stored. The second holds Backend.store's lock while it
 * clicks, so the request stays pending while the loading dialog is checked.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogLoading;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password login as a user reaches it: the login action opens code login, "密码登录" opens the
 * password screen, and logging in there with the seeded member stores the member and tells
 * TMLoginManager's listeners. The back key while the loading dialog shows leaves it up.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /**
     * Callback names in the order the listener hears them; the tests poll it for "login".
     */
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
        // Registered after the backend is up and removed in tearDown, so a listener from one test
        // instance never hears a later test's logins.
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
        // The action is the package name plus ".usercenter.login", which the assertion below
        // expects to resolve to the code login screen.
        Activity codeLogin = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        assertTrue(codeLogin instanceof LoginByValidateCodeActivity);
        // Lets the new screen run for 300 ms before its views are clicked.
        runner.run(300);

        codeLogin.findViewById(R.id.login_by_password_tv).performClick();
        // The Activity that run returns is checked below to be the password screen.
        Activity passwordLogin = runner.run(300);
        assertTrue(passwordLogin instanceof LoginByPassWordActivity);

        ((EditText) passwordLogin.findViewById(R.id.mobile_et)).setText("13800000001");
        ((EditText) passwordLogin.findViewById(R.id.password_et)).setText("123456");
        ((CheckBox) passwordLogin.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        // The login answer arrives asynchronously, so everything after this polls instead of
        // asserting at once.
        passwordLogin.findViewById(R.id.login_btn).performClick();

        // runUntil gives up after 10 s and returns false, which fails the assertTrue.
        assertTrue(runner.runUntil(() -> heard.contains("login"), 10000));
        assertEquals("13800000001", TMSharedPUtil.getTMUser(runner.app()).getMobile());
        assertTrue(runner.runUntil(passwordLogin::isFinishing, 5000));
    }

    @Test
    public void theBackKeyLeavesTheLoadingDialogUp() {
        AppRunner runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        Activity codeLogin = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        runner.run(300);
        codeLogin.findViewById(R.id.login_by_password_tv).performClick();
        Activity passwordLogin = runner.run(300);

        ((EditText) passwordLogin.findViewById(R.id.mobile_et)).setText("13800000001");
        ((EditText) passwordLogin.findViewById(R.id.password_et)).setText("123456");
        ((CheckBox) passwordLogin.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        Dialog loading;
        // the backend answers once the store is free again: till then the login is in flight
        synchronized (Backend.store) {
            passwordLogin.findViewById(R.id.login_btn).performClick();
            // The latest dialog is the one the login click just opened.
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof DialogLoading && loading.isShowing());
            // the dialog's window takes keys once it has been laid out
            shadowOf(Looper.getMainLooper()).idle();
            // A down and an up event are both sent, as a real back press would send them.
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(loading.isShowing());
        }

        // Only after the synchronized block is left can the backend answer, and then the login
        // completes and the screen finishes; waiting inside the block could not succeed.
        assertTrue(runner.runUntil(passwordLogin::isFinishing, 10000));
        // The loading dialog is gone once the screen has finished.
        assertFalse(loading.isShowing());
    }
}
