/*
 * Looks up the platform's status_bar_height dimension by name at run time and converts it to
 * pixels for this screen.
 */
package com.quavovik.tm_own_find.utils;

import android.app.Activity;

/**
 * 发现页的工具
 */
public class FindUtil {

    /** 状态栏高度（像素），取不到时为 0 */
    public static int getStatusHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
