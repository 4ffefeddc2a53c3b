// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served at this
// API by any registry). Weibo is never reached: authorize hands back the account a test gave with
// setAuthorizedUser, otherwise it answers as a cancel. No key is made.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private static String sUid;
    private static String sToken;

    public SsoHandler(Activity activity) {
    }

    /**
     * Test hook of the stand-in: the Weibo account the next authorize hands back; a null uid clears
     * it.
     */
    public static void setAuthorizedUser(String uid, String accessToken) {
        sUid = uid;
        sToken = accessToken;
    }

    public void authorize(WbAuthListener listener) {
        if (sUid == null) {
            listener.cancel();
        } else {
            listener.onSuccess(new Oauth2AccessToken(sToken, sUid));
        }
    }

    /**
     * The result is handed to the listener directly, so an activity result carries none.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
