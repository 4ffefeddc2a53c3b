// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (not served by any registry): answers
// the profile of the account that the Tencent stand-in logged in, else an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject info = Tencent.userInfoOf(token);
        if (info == null) {
            listener.onError(new UiError(100030, "not logged in", null));
        } else {
            listener.onComplete(info);
        }
    }
}
