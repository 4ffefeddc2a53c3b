// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.api.ImageObject (not served at this API
// by any registry).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
