/*
 * Forwards messages to android.util.Log at four levels, printing only while the shared static
 * DEBUG flag is true.
 */
package com.pelnelix.ventures.log;

import android.util.Log;

/**
 * 日志输出，DEBUG 关闭后不再打印
 */
public class TMLog {
    public static boolean DEBUG = true;

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
