package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        DevkitServer.start();
        TMSharedPUtil.saveTMToken(context, "tok-9");
        DevkitServer.initDevkit(context, "{}");

        DevApi.getService().getAppConfig().blockingFirst();
        assertEquals("tok-9", DevkitServer.configRequestHeaders.getFirst("token"));
        assertEquals("0", DevkitServer.configRequestHeaders.getFirst("tmencrypt"));

        TMEncryptBean.encrypt = true;
        DevApi.getService().getAppConfig().blockingFirst();
        assertEquals("1", DevkitServer.configRequestHeaders.getFirst("tmencrypt"));
        assertTrue(DevkitServer.configRequestHeaders.getFirst("tmencryptkey").length() > 0);
        assertTrue(DevkitServer.configRequestHeaders.getFirst("tmtimestamp").length() > 0);
    }
}
