// Stand-in for KLog (com.socks.library): logs with the calling class as the tag.
package com.socks.library;

import android.util.Log;

public final class KLog {
    public static void e(Object msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "KLog";
        }
        String name = stack[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
