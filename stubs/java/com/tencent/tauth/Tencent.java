// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not served by any registry). QQ is never
// reached: a share reports "QQ" or "QZone" with the content to the listener at once; a login hands
// back the user a test gave with setLoginUser, otherwise it answers as a cancel. No key is made.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static String sLoginOpenId;
    private static String sLoginToken;
    private static JSONObject sLoginUserInfo;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Test hook of the stand-in: the QQ account the next login hands back, with its profile
     * (nickname, figureurl_qq, gender); a null openId clears it.
     */
    public static void setLoginUser(String openId, String accessToken, JSONObject userInfo) {
        sLoginOpenId = openId;
        sLoginToken = accessToken;
        sLoginUserInfo = userInfo;
    }

    /**
     * The profile of the account the stand-in logged in, when the token names that account.
     */
    public static JSONObject userInfoOf(QQToken token) {
        if (sLoginOpenId != null && sLoginOpenId.equals(token.getOpenId())) {
            return sLoginUserInfo;
        }
        return null;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (sLoginOpenId == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject values = new JSONObject();
            values.put("access_token", sLoginToken);
            values.put("expires_in", "7776000");
            values.put("openid", sLoginOpenId);
            listener.onComplete(values);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        report("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        report("QZone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        report("QZone", params, listener);
    }

    private void report(String platform, Bundle params, IUiListener listener) {
        try {
            JSONObject result = new JSONObject();
            result.put("platform", platform);
            for (String key : params.keySet()) {
                result.put(key, JSONObject.wrap(params.get(key)));
            }
            listener.onComplete(result);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    /**
     * Results are handed to the listeners directly, so an activity result carries none.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
