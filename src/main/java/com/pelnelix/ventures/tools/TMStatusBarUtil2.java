/*
 * Adds the light-status-bar flag and keeps the other system UI flags; on versions before M nothing
 * changes.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class TMStatusBarUtil2 {

    /**
     * 状态栏文字、图标改为深色（浅色状态栏），Android 6.0 起有效
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
