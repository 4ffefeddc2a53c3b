package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelnelix.ventures.devkit.ServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app as a user starts it (a later start, past the consent), for the live screens' tests: its
 * bottom tabs, a screen's texts found and tapped as the user sees them, a sign-in, and the
 * backend's log (the requests it answered, the SMS codes it "sent").
 */
final class LiveFromStart {

    final AppRunner runner = new AppRunner();
    private final PrintStream stdout = System.out;
    private final StringBuilder log = new StringBuilder();

    LiveFromStart() throws Exception {
        newProcess();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                synchronized (log) {
                    log.append(new String(b, off, len, StandardCharsets.UTF_8));
                }
            }
        }, true, "UTF-8"));
    }

    void close() throws Exception {
        System.setOut(stdout);
        AppRunner.stopBackend();
        newProcess();
    }

    /** The app config is fetched again, as a new process does (the devkit and the module keep it while the process lives). */
    private static void newProcess() throws Exception {
        Field config = ServerConfig.class.getDeclaredField("sAppConfig");
        config.setAccessible(true);
        config.set(null, null);
        Field kept = AppConfiger.class.getDeclaredField("mConfig");
        kept.setAccessible(true);
        kept.set(AppConfiger.getInstance(), null);
    }

    /** Launches the app and shows the bottom tab of that title. */
    BottomNavigationActivity launch(String tab) {
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        tab(main, tab);
        return main;
    }

    void tab(BottomNavigationActivity main, String title) {
        AppRunner.tapTab(main, title);
        runner.run(300);
    }

    /** Waits (the backend answering, the clock moving) until the current screen shows that text; returns it. */
    View shown(String text) {
        assertTrue("not shown: " + text, runner.runUntil(() -> find(runner.current(), text) != null, 10000));
        return find(runner.current(), text);
    }

    static View find(Activity a, String text) {
        layout(a);
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row holding a view. */
    static View row(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the screen out, tall enough for every row. */
    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 6000);
    }

    boolean waitFor(BooleanSupplier done) {
        return runner.runUntil(done, 10000);
    }

    /** How many times the backend answered that path. */
    int requests(String path) {
        synchronized (log) {
            Matcher m = Pattern.compile(" " + Pattern.quote(path) + " -> ").matcher(log);
            int n = 0;
            while (m.find()) n++;
            return n;
        }
    }

    /** The last SMS code the backend sent to that mobile. */
    String smsCode(String mobile) {
        synchronized (log) {
            Matcher m = Pattern.compile("SMS code for " + mobile + " .*?: (\\d{6})").matcher(log);
            String code = null;
            while (m.find()) code = m.group(1);
            return code;
        }
    }
}
