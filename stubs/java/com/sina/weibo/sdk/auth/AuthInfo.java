// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (not served at this API by
// any registry).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
