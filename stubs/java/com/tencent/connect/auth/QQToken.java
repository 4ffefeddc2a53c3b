// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (not served by any registry).
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public QQToken(String appId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
