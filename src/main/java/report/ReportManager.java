/*
 * Runs a ReportTask once a day on a single background thread, timing the first run from the last
 * report time read through ReportSender. init must run before the first getInstance, because the
 * constructor starts the scheduler and reads the static reporter.
 */
package report;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReportManager {
    // 上次上报时间（ms）的存储键
    private static final String LAST_TIME_KEY = "method_report_last_time_ms";
    public static boolean initialized = false;

    @SuppressLint("StaticFieldLeak")
    public static ReportSender reporter;

    @SuppressLint("StaticFieldLeak")
    public static ReportManager instance = null;

    public ScheduledExecutorService scheduler;

    public boolean enabled = true;

    public ReportManager() {
        this.startScheduler();
    }

    public static void init(Context context){
        if(initialized){
            return;
        }
        initialized = true;
        reporter = ReportSender.getInstance();
        reporter.init(context);
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null){
            instance = new ReportManager();
        }
        return instance;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * A report 20 hours ago gives an interval of 72,000,000 ms and a first delay of 86,400,000 −
     * 72,000,000 = 14,400,000 ms (4 hours); a report a day old or older runs at once. Each later
     * run starts a full day after the previous run finishes.
     */
    public final void startScheduler() {
        scheduler = Executors.newScheduledThreadPool(1);
        long lastTime = reporter.getLong(LAST_TIME_KEY);
        long interval = System.currentTimeMillis() - lastTime;
        long duration = 3600000 * 24;
        if(interval >= duration){
            scheduler.scheduleWithFixedDelay(new ReportTask(), 0, duration, TimeUnit.MILLISECONDS);
        }else {
            scheduler.scheduleWithFixedDelay(new ReportTask(), duration - interval, duration, TimeUnit.MILLISECONDS);
        }
    }
}
