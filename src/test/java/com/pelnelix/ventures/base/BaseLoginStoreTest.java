/*
 * Tests TMSharedPUtil's stored user, token and settings. A listener registered with TMLoginManager
 * records "login" and "logout" in call order. The first test shows saveTMUser and clearTMUser each
 * send one change and that a cleared user reads back empty rather than null. The second shows the
 * defaults for unset settings and that saved values read back.
 */
package com.pelnelix.ventures.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored user, token and settings of TMSharedPUtil, and the login change that saving and
 * clearing the user send to registered listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginStoreTest {
    /**
     * Shared by the listener and the assertions, and filled in the order the changes arrive.
     */
    private final List<String> calls = new ArrayList<>();
    private final TMLoginManager.OnLoginListener listener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            calls.add("login");
        }

        @Override
        public void onLogout() {
            calls.add("logout");
        }
    };

    @After
    public void tearDown() {
        // The listener is registered through a static method, so it is removed after each test to
        // keep calls from later tests out of this list.
        TMLoginManager.unregisterLoginChangeListener(listener);
    }

    @Test
    public void savingAndClearingTheUserReachesARegisteredListener() {
        Context ctx = RuntimeEnvironment.getApplication();
        TMLoginManager.registerLoginChangeListener(listener);
        // Gson fills TMUser straight from the JSON field names, including the token.
        TMUser user = new Gson().fromJson("{\"member_id\":12,\"member_code\":\"m12\",\"token\":\"tok-12\"}", TMUser.class);

        TMSharedPUtil.saveTMUser(ctx, user);
        assertEquals(12, TMSharedPUtil.getTMUser(ctx).getMember_id());
        // The token read here is the one carried inside the saved user.
        assertEquals("tok-12", TMSharedPUtil.getTMToken(ctx));

        TMSharedPUtil.clearTMUser(ctx);
        // After clearing, getTMUser returns an empty user, not null: member_id 0, member_code
        // null, token "".
        assertEquals(0, TMSharedPUtil.getTMUser(ctx).getMember_id());
        assertNull(TMSharedPUtil.getTMUser(ctx).getMember_code());
        assertEquals("", TMSharedPUtil.getTMToken(ctx));
        // Exactly one change per call, in order: saving gave login and clearing gave logout.
        assertEquals("[login, logout]", calls.toString());
    }

    @Test
    public void unsetSettingsFallBackToTheirDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Unset defaults: font size 16, night off and font scale 0.0, compared with a delta of 0.
        assertEquals(16, TMSharedPUtil.getTMFontSize(ctx));
        // the Application stores config.json's base config at start; the night switch is the user's alone
        assertFalse(TMSharedPUtil.getTMNight(ctx));
        assertEquals(0.0f, TMSharedPUtil.getTMFontScale(ctx), 0f);

        TMSharedPUtil.saveTMFontSize(ctx, 20);
        TMSharedPUtil.saveTMNight(ctx, true);
        // The base config is saved as a JSON string and read back as an object, so getSiteCode
        // returns the stored "s1".
        TMSharedPUtil.saveTMBaseConfig(ctx, "{\"domain\":\"http://127.0.0.1\",\"siteCode\":\"s1\"}");
        assertEquals(20, TMSharedPUtil.getTMFontSize(ctx));
        assertEquals(true, TMSharedPUtil.getTMNight(ctx));
        assertEquals("s1", TMSharedPUtil.getTMBaseConfig(ctx).getSiteCode());
    }
}
