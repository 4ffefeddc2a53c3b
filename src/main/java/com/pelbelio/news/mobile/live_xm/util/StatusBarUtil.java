package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.graphics.Color;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * The status bar of the player pages: a colour, or translucent over the content with an alpha
 * (0..255) of black.
 */
public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        TMStatusBarUtil.setStatusBarColor(activity, color);
    }

    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        TMStatusBarUtil.translucentStatusBar(activity, true);
        TMStatusBarUtil.setStatusBarColor(activity, Color.argb(statusBarAlpha, 0, 0, 0));
    }
}
