// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.WbSdk (not served at this API by any
// registry): keeps the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static boolean isInstalled() {
        return sAuthInfo != null;
    }
}
