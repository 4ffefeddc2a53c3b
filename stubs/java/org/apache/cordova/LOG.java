// Stand-in for Apache Cordova's org.apache.cordova.LOG (the served framework 10 is built on AndroidX).
package org.apache.cordova;

import android.util.Log;

/** Cordova's log helper: android.util.Log behind one process-wide level. */
public class LOG {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    private static int logLevel = ERROR;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean isLoggable(int level) {
        return level >= logLevel;
    }

    public static void d(String tag, String msg) {
        if (isLoggable(DEBUG)) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable(WARN)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isLoggable(ERROR)) Log.e(tag, msg, t);
    }
}
