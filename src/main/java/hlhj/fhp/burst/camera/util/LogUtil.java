package hlhj.fhp.burst.camera.util;

import android.util.Log;

/** The burst module's log lines, under its tag unless one is given. */
public class LogUtil {
    private static final String TAG = "burst";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
