package com.pelnelix.ventures.yskzhqsyiekh;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side only: plays the part of the Android system for the app under Robolectric. It runs the
 * services the app starts, opens the activities it starts (explicit or through the manifest's
 * actions), lets time pass on the main looper while the backend stand-in answers, and reads what a
 * screen shows.
 */
public class AppRunner {

    private final List<Service> services = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Activity current;

    /** The port of the local backend that assets/config.json names. */
    public static final int CONFIG_PORT = 8090;

    /** The port this sandbox's backend took first. */
    private static int port;

    /**
     * Starts the backend stand-in on 127.0.0.1 over a copy of its data, at config.json's port where it
     * is free (other programs on this machine may hold it) and at one port all run long, and points the
     * app there as the "domain" setting does.
     */
    public static File startBackend() throws IOException {
        Backend.stop();
        Path data = Files.createTempDirectory("backend-data");
        Path from = new File("stubs/backend/data").toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        System.setProperty("backend.data", data.toString());
        // one port for the whole run, config.json's where it is free: the app's singletons keep the
        // address they were first built with (each Robolectric sandbox, as for another graphics
        // mode, has its own singletons and its own backend, so its own port)
        try {
            port = Backend.start(port != 0 ? port : CONFIG_PORT);
        } catch (java.net.BindException e) {
            port = Backend.start(0);
        }
        System.setProperty("backend.test.port", String.valueOf(port));
        String url = "http://127.0.0.1:" + port;
        Context app = RuntimeEnvironment.getApplication();
        JsonObject domain = new JsonObject();
        domain.addProperty("url", url);
        domain.addProperty("hasUsed", true);
        app.getSharedPreferences("domain", Context.MODE_PRIVATE).edit().putString("domain", domain.toString()).commit();
        JsonObject config = new JsonParser().parse(TMSharedPUtil.getTMBaseConfigString(app)).getAsJsonObject();
        // every server setting that names config.json's backend (domain, aggregator_url, monitor_url, …)
        for (String key : new ArrayList<>(config.keySet())) {
            if (config.get(key).isJsonPrimitive() && config.get(key).getAsString().equals("http://127.0.0.1:" + CONFIG_PORT)) {
                config.addProperty(key, url);
            }
        }
        TMSharedPUtil.saveTMBaseConfig(app, config.toString());
        TMServerConfig.BASE_URL = url;
        return data.toFile();
    }

    public static void stopBackend() {
        Backend.stop();
    }

    /** Grants permissions as a user who allows them when asked. */
    public void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in as the backend's member 1 (13800000001, 测试用户) through the app's TMModelManager, as
     * the login screen does, and fails unless the backend's first answer, within ms, is 200.
     */
    public void login(long ms) {
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(app()).login("{\"mobile\":\"13800000001\",\"password\":\"123456\",\"code\":\"\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }
                });
        assertTrue("no answer to the sign-in", runUntil(() -> !codes.isEmpty(), ms));
        assertEquals(200, (int) codes.get(0));
    }

    /** Opens the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), found.get(0).activityInfo.name);
        return open(main);
    }

    /** A later start (the app was opened before, so past the consent): launched, its home screen after 2 s. */
    public Activity launchAgain() {
        app().getSharedPreferences("open_times", Context.MODE_PRIVATE).edit().putInt("open_times", 1).commit();
        launch();
        return advance(Duration.ofSeconds(2));
    }

    /** Lets ms of time pass: background answers arrive, started services run, started activities open. */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return current;
    }

    /** Like run, until the condition holds (or ms pass). */
    public boolean runUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Moves the clock of the main looper on, e.g. past a splash delay. */
    public Activity advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        step();
        return current;
    }

    /** Taps the home screen's bottom tab with the title. */
    public static void tapTab(BottomNavigationActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.navigation_tab_bar);
        for (int i = 0; i < main.getTabs().size(); i++) {
            if (main.getTabs().get(i).title.equals(title)) bar.getChildAt(i).performClick();
        }
    }

    /** Lays the screen out at 1080x1920. */
    public static void layout(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Scrolls to the end and pulls up, as a user asking for the next page. */
    public static void pullUp(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 380, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -2000, 0));
    }

    /** Where the view stands in its window. */
    public static Rect at(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    public Activity current() {
        return current;
    }

    /**
     * The back key on the top activity. As Android does, the activity under it (stopped while it
     * was covered) comes to the front again: restarted and resumed once the top one has gone.
     */
    public Activity back() {
        ActivityController<? extends Activity> under = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() != current && !c.get().isFinishing()) {
                under = c;
            }
        }
        current.onBackPressed();
        step();
        if (under != null && under.get() == current) {
            under.pause().stop().restart().resume();
            step();
        }
        return current;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app());
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            open(next);
        }
        if (current != null) {
            Intent fromActivity;
            while ((fromActivity = shadowOf(current).getNextStartedActivity()) != null) {
                open(fromActivity);
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        top();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens an activity from an intent, resolving an implicit action through the manifest. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        String name;
        if (WeChatApp.handles(intent)) {
            answerWeChat(intent);
            return current;
        } else if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                answerSystemScreen(intent);
                return current;
            }
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        top();
        return current;
    }

    /**
     * WeChat's screen comes over the app and goes: its answer opens the app's entry activity, then
     * the screen below resumes.
     */
    private void answerWeChat(Intent request) {
        ActivityController<? extends Activity> below = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == current) {
                below = c;
            }
        }
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        Intent answer = WeChatApp.answer(app(), request);
        if (answer != null) {
            open(answer);
        }
        if (below != null && !below.get().isFinishing()) {
            below.resume();
        }
    }

    /**
     * A screen of the system, not of the app: the permission request is answered as a user who
     * allows what was granted beforehand (see grant) and refuses the rest.
     */
    private void answerSystemScreen(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && current != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = app().checkSelfPermission(request.requestedPermissions[i]);
                }
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        System.out.println("[runner] system screen answered: " + intent);
        top();
    }

    /** The top activity: the last one opened that is not finishing; finished ones are destroyed. */
    private void top() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                current = activities.get(i).get();
                return;
            }
        }
    }

    /** The texts a user sees on the activity and on the dialogs shown over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
