/*
 * Sends info and error text to Android logcat under one shared tag, gated by a compile-time
 * switch.
 */
package cn.bravanex.chatkeyboard.lib.utils;

import android.util.Log;

public class CKLogger {
    private static final String TAG = "KEYBOARD";
    /**
     * Set to false, so i and e write nothing and only return.
     */
    private static final boolean LOG_ENABLE = false;

    public CKLogger() {
    }

    public static void i(String text) {
        if (LOG_ENABLE) {
            Log.i(TAG, text);
        }

    }

    public static void e(String text) {
        if (LOG_ENABLE) {
            Log.e(TAG, text);
        }

    }
}
