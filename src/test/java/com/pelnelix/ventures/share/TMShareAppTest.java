package com.pelnelix.ventures.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnelix.ventures.share.app.TMShareApp;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The share application takes the third-party app ids from the base config and sets up the login
 * and share SDKs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TMShareApp.class)
public class TMShareAppTest {

    @Test
    public void thirdPartyIdsComeFromTheBaseConfig() {
        assertEquals("REPLACE_WITH_WX_APPID", LoginConstant.WX_APP_ID);
        assertEquals("REPLACE_WITH_QQ_APPID", LoginConstant.QQ_APP_ID);
        assertEquals("REPLACE_WITH_WB_APPKEY", LoginConstant.WB_APP_ID);
        assertEquals("http://127.0.0.1:8090/", LoginConstant.WB_APP_URL);
        assertTrue(LoginActivity.isIsInit());
    }
}
