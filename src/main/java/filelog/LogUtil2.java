package filelog;

import android.util.Log;

/**
 * The logger of FileLogger.
 */
public class LogUtil2 {

    public static final LogUtil2 log = new LogUtil2();

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
