/*
 * Writes info and error messages to Android logcat under one tag, each call checking the same
 * constant switch.
 */
package cn.bravanex.emoticons.emoticons.utils;

import android.util.Log;

public class XELogger {
    private static final String TAG = "emoticons";
    /**
     * Set to true, so every call to i or e reaches logcat.
     */
    private static final boolean LOG_ENABLE = true;

    public XELogger() {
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
