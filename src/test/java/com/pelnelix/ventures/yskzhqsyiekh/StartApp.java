/*
 * Walks the app's first and second start under Robolectric with AppRunner, either as a test run on
 * its own or through main. walk keeps a fixed order: it starts the backend, grants storage
 * permissions and launches the app. It then waits for the cached config, moves past the splash,
 * taps agree on the consent screen and shows the home screen. Next it waits for the launch config,
 * finishes home, launches again past the advert and taps the video tab. show writes each screen's
 * texts, tabs and unmatched config tabs through say, to stdout and to the transcript file.
 */
package com.pelnelix.ventures.yskzhqsyiekh;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tools.TMAndroid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): runs the app as Android would, with the backend stand-in serving,
 * from the launcher through the consent to the home screen, then a second start with the launch
 * advert, and prints what each screen shows. Not part of the test suite (its name matches no test
 * pattern); run it with -Dtest=StartApp. The transcript also goes to target/start-screens.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Opened at the start of walk; say writes to it, so nothing may be said before that.
     */
    private PrintWriter out;

    public static void main(String[] args) {
        // Exit code 0 when walk passed, 1 otherwise.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @After
    public void tearDown() {
        // Runs even when walk fails, so the backend does not stay bound.
        AppRunner.stopBackend();
    }

    @Test
    public void walk() throws Exception {
        // FileOutputStream fails if target does not exist yet.
        new File("target").mkdirs();
        // Auto-flush writes each line at once, so the transcript keeps what was shown before a
        // failure.
        out = new PrintWriter(new OutputStreamWriter(new FileOutputStream("target/start-screens.txt"), StandardCharsets.UTF_8), true);
        AppRunner.startBackend();
        AppRunner runner = new AppRunner();
        // Granted before launch: AppRunner answers the app's permission request from
        // checkSelfPermission, so these count as allowed.
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Context app = runner.app();
        say("App " + app.getPackageName() + " " + TMAndroid.getVersionName(app) + ", server " + TMServerConfig.BASE_URL);

        say("\n== First start");
        Activity splash = runner.launch();
        show(splash);
        // The config is cached under the app's version name once fetched. The result is ignored,
        // so on timeout the walk goes on anyway.
        runner.runUntil(() -> !prefs(app, "CONFIG_CACHE").isEmpty(), 10000);
        // Moves the main looper's clock 2 s past the splash delay; the consent screen is then
        // current.
        Activity protocol = runner.advance(Duration.ofSeconds(2));
        show(protocol);
        // The consent fragment is found by its "user" tag on the platform fragment manager; its
        // button lives in the usercenter module's resources.
        View agree = protocol.getFragmentManager().findFragmentByTag("user").getView().findViewById(
                com.pelnelix.ventures.usercenter.R.id.readed_tv_agree);
        say("  tap: 同意");
        agree.performClick();
        Activity home = runner.run(1500);
        show(home);

        say("\n== Second start (the launch advert was downloaded during the first)");
        // The launch advert's config, cached under the version name during the first start.
        runner.runUntil(() -> !prefs(app, "START_CONFIG_CACHE").isEmpty(), 10000);
        // Finished so that AppRunner's next step destroys it and the second launch starts above
        // nothing.
        home.finish();
        Activity splash2 = runner.launch();
        show(splash2);
        // Splash and advert take 4 s, then 2 s more reach the home screen.
        runner.advance(Duration.ofSeconds(4));
        Activity home2 = runner.advance(Duration.ofSeconds(2));
        show(home2);

        say("  tap: 视频");
        // tapTab clicks the bar child at the index of the tab with this title.
        AppRunner.tapTab((BottomNavigationActivity) home2, "视频");
        show(runner.run(2000));
        out.close();
    }

    private static String prefs(Context app, String name) {
        // An empty string means nothing is cached yet for this version.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(TMAndroid.getVersionName(app), "");
    }

    private void show(Activity activity) {
        say("-- screen: " + activity.getClass().getSimpleName());
        List<String> texts = AppRunner.texts(activity);
        for (String text : texts) {
            say("   | " + text.replace("\n", "\n   | "));
        }
        View advert = activity.findViewById(R.id.splash_advert_iv);
        // The advert view is reported only on the splash screen and only while it is visible.
        if (activity instanceof SplashActivity && advert != null && advert.getVisibility() == View.VISIBLE) {
            say("   [launch advert image shown over the screen; tapping it opens its link]");
        }
        if (activity instanceof BottomNavigationActivity) {
            BottomNavigationActivity home = (BottomNavigationActivity) activity;
            StringBuilder tabs = new StringBuilder();
            for (BottomNavigationActivity.Tab tab : home.getTabs()) {
                // Each tab names its fragment, or its activity class when it has no fragment;
                // entries after the first are comma-separated.
                tabs.append(tabs.length() == 0 ? "" : ", ").append(tab.title).append(" -> ")
                        .append(tab.fragment != null ? tab.fragment.getClass().getSimpleName() : tab.activityClass.getSimpleName());
            }
            // A negative index means no tab is showing.
            say("   tabs: " + tabs + (home.getCurrentIndex() >= 0 ? "  (showing: " + home.getTabs().get(home.getCurrentIndex()).title + ")" : ""));
            JsonObject config = new JsonParser().parse(prefs(activity, "CONFIG_CACHE")).getAsJsonObject();
            JsonArray items = config.getAsJsonObject("content").getAsJsonArray("tabs");
            for (JsonElement item : items) {
                String src = item.getAsJsonObject().get("src").getAsString();
                boolean held = false;
                for (BottomNavigationActivity.Tab tab : home.getTabs()) {
                    // Config tabs are matched to the built tabs by title only.
                    held |= tab.title.equals(item.getAsJsonObject().get("title").getAsString());
                }
                // A config tab with no built tab of the same title is listed with its src.
                if (!held) {
                    say("   not shown (its part is not in the build yet): " + item.getAsJsonObject().get("title").getAsString() + " -> " + src);
                }
            }
        }
    }

    private void say(String line) {
        System.out.println(line);
        out.println(line);
    }
}
