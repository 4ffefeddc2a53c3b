/*
 * Holds one process-wide instance that init supplies with the application context, and keeps
 * values in a private preferences file. Until init runs, getLong answers 0 and report does
 * nothing. report writes the current time under a fixed key, and getLong can read that key back.
 */
package report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the report's state (the time of the last report) in the app's preferences.
 */
public class ReportSender {
    private static final String PREFS = "method_report";
    private static final String LAST_TIME_KEY = "method_report_last_time_ms";

    @SuppressLint("StaticFieldLeak")
    private static ReportSender sInstance;
    private Context context;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ReportSender getInstance() {
        if (sInstance == null) {
            sInstance = new ReportSender();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the static instance
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    public long getLong(String key) {
        return context == null ? 0 : prefs().getLong(key, 0);
    }

    /**
     * Records that a report was made now.
     */
    public void report() {
        if (context != null) {
            prefs().edit().putLong(LAST_TIME_KEY, System.currentTimeMillis()).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
