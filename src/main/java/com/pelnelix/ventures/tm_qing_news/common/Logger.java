/*
 * Thin wrappers over android.util.Log under the tag qing_news; with LOG_ENABLE set to false, none
 * of the three methods writes anything.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "qing_news";
    private static final boolean LOG_ENABLE = false;

    public static void i(String msg) {
        if (LOG_ENABLE) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (LOG_ENABLE) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOG_ENABLE) {
            Log.e(TAG, msg);
        }
    }
}
