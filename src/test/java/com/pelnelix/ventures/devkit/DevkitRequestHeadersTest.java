/*
 * Starts the backend, stores a token, builds a fresh TmDevkit and waits for its config. It then
 * fetches the app config twice through DevApi and reads the request the backend recorded, first
 * with TMEncryptBean.encrypt off and then on. The flag is static, so tearDown switches it off
 * again for later tests.
 */
package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.DevkitRoutes;
import backend.Req;

/**
 * Devkit's requests carry the stored token, and the TMEncryptBean headers once encryption is on.
 */
@RunWith(RobolectricTestRunner.class)
public class DevkitRequestHeadersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TMEncryptBean.encrypt = false;
    }

    @Test
    public void requestsCarryTheTokenAndTheEncryptionWhenOn() throws Exception {
        AppRunner.startBackend();
        TMSharedPUtil.saveTMToken(context, "tok-9");
        TmDevkit devkit = TmDevkitConfigTest.fresh(context, "{}");
        // Waits up to 15 s. The outcome is not asserted here; a config that never arrives shows up
        // in the header checks instead.
        new AppRunner().runUntil(devkit::isGetConfigSucceed, 15000);

        DevApi.getService().getAppConfig().blockingFirst();
        Req seen = DevkitRoutes.lastConfigRequest;
        assertEquals("tok-9", seen.header("token"));
        // "0" is the tmencrypt header while encryption is off.
        assertEquals("0", seen.header("tmencrypt"));

        TMEncryptBean.encrypt = true;
        // The same call again, now with encryption on, so the recorded request is replaced.
        DevApi.getService().getAppConfig().blockingFirst();
        seen = DevkitRoutes.lastConfigRequest;
        assertEquals("1", seen.header("tmencrypt"));
        // Only the presence of the key and timestamp headers is checked, not their values.
        assertTrue(seen.header("tmencryptkey").length() > 0);
        assertTrue(seen.header("tmtimestamp").length() > 0);
    }
}
