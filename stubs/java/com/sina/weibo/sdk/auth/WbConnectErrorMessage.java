// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.auth.WbConnectErrorMessage (not served
// at this API by any registry).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
