/*
 * Adds a status bar height lookup to the inherited status bar helpers by reading the platform's
 * own dimension resource by name.
 */
package com.pelnelix.ventures.activity.popup.utils;

import android.content.Context;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 弹窗页面的状态栏工具：沿用 TMStatusBarUtil（translucentStatusBar 等）
 */
public class StatusBarUtil extends TMStatusBarUtil {

    /**
     * 系统状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, and the next line maps that case
        // to a height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
