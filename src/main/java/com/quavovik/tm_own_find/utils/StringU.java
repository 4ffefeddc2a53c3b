/*
 * Tests whether a web address asks for a full-screen page; a null address counts as not.
 */
package com.quavovik.tm_own_find.utils;

import android.net.Uri;

/**
 * 字符串工具
 */
public class StringU {

    /**
     * 网页地址要求全屏（不要 TM 标题栏）：参数 tmHideNavgation=1，与页面参数中的 tmHideNavgation 同义
     */
    public static boolean isAutoFull(String url) {
        if (url == null) {
            return false;
        }
        try {
            // Uri.getQueryParameter throws for non-hierarchical addresses such as mailto: ones, so
            // those are treated as not full screen.
            return "1".equals(Uri.parse(url).getQueryParameter("tmHideNavgation"));
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
}
