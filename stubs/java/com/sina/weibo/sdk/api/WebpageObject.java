// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.api.WebpageObject (not served at this
// API by any registry).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    public void setThumbImage(Bitmap bitmap) {
    }
}
