package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's name, icon and list autoplay setting (the news module's helpers).
 */
public class AppInfoUtils extends com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils {

    /** The app's icon, shown for items that name no source picture. */
    public static Bitmap getAppBitmap(Context context) {
        return getBitmap(context);
    }
}
