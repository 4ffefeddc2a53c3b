// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.auth.WbAuthListener (not served at this
// API by any registry).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
