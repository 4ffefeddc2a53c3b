// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.share.WbShareCallback (not served at
// this API by any registry).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
