// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.share.WbShareHandler (not served at this
// API by any registry). Weibo is never reached: a message with content is reported as shared to the
// activity's WbShareCallback, an empty one as failed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return WbSdk.isInstalled();
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        WbShareCallback callback = (WbShareCallback) activity;
        if (message == null || (message.textObject == null && message.imageObject == null && message.mediaObject == null)) {
            callback.onWbShareFail();
        } else {
            callback.onWbShareSuccess();
        }
    }

    /**
     * The result is handed to the callback directly, so an activity result carries none.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
    }
}
