/*
 * Checks the app's start from the launcher under Robolectric. A local backend is started before
 * each test and stopped after it. Each test drives an AppRunner and waits, where it needs to,
 * until a config has been cached in shared preferences before it asserts. The tests follow three
 * paths: a first start from the splash through the consent screen to home with the tabs from the
 * rewritten app.json, a later start straight to home, and a splash advert whose click opens a web
 * screen.
 */
package com.pelnelix.ventures.navigation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.R;
import com.pelnelix.ventures.yskzhqsyiekh.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path from the launcher: consent on the first start, none later, the launch advert.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Drives the launch, time and activities for one test; a new one is made in each setUp.
     */
    private AppRunner runner;
    /**
     * Folder returned by startBackend; the first test rewrites app/appconf/app.json inside it
     * before launching.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        // Started before the runner is made, so anything the runner starts can already reach the
        // backend.
        data = AppRunner.startBackend();
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start it again.
        AppRunner.stopBackend();
    }

    /**
     * True once a non-empty string is stored in the preferences file called name under the app's
     * version name. A missing key falls back to "" and gives false.
     */
    private boolean configFetched(String name) {
        Context app = runner.app();
        // The key is the running app's version name, so only a config cached for this version
        // counts.
        return !app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(TMAndroid.getVersionName(app), "").isEmpty();
    }

    @Test
    public void firstStartShowsConsentAndReachesHomeWithTheServersTabs() throws Exception {
        // Two tabs are written, one native and one web, so home should show exactly these two
        // titles.
        Files.write(new File(data, "app/appconf/app.json").toPath(), ("{\"config\":{\"app_name\":\"本地新闻\"},\"content\":{\"tabs\":["
                + "{\"title\":\"首页\",\"native\":true,\"src\":\"com.pelnelix.ventures.base.TMFragment\",\"paramStr\":\"\",\"wwwFolder\":\"\"},"
                + "{\"title\":\"活动\",\"native\":false,\"src\":\"advert1.html\",\"paramStr\":\"\",\"wwwFolder\":\"http://127.0.0.1:8090/files/start/\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(runner.launch() instanceof SplashActivity);
        // Polls until CONFIG_CACHE holds a config for this version, with 10000 as the runUntil
        // limit; the consent check comes only after that.
        assertTrue(runner.runUntil(() -> configFetched("CONFIG_CACHE"), 10000));

        // Moving the clock on two seconds takes the splash on to the consent screen.
        Activity protocol = runner.advance(Duration.ofSeconds(2));
        assertTrue(protocol instanceof UserProtocolActivity);
        assertTrue(AppRunner.texts(protocol).contains("同意"));

        // The agree control is found in the fragment tagged "user" and clicked, as a reader would.
        protocol.getFragmentManager().findFragmentByTag("user").getView()
                .findViewById(com.pelnelix.ventures.usercenter.R.id.readed_tv_agree).performClick();
        Activity home = runner.run(500);
        assertTrue(home instanceof BottomNavigationActivity);
        // The default is false, so true proves home was told this was a first open.
        assertTrue(home.getIntent().getBooleanExtra("isFirstOpen", false));
        List<String> texts = AppRunner.texts(home);
        assertTrue(texts.contains("首页"));
        assertTrue(texts.contains("活动"));
        // Two tabs, matching the two entries written into app.json above.
        assertEquals(2, ((BottomNavigationActivity) home).getTabs().size());
    }

    @Test
    public void laterStartSkipsTheConsent() {
        Activity home = runner.launchAgain();
        assertTrue(home instanceof BottomNavigationActivity);
        // The default is true, so a false result proves the extra is present and set to false on a
        // later start.
        assertFalse(home.getIntent().getBooleanExtra("isFirstOpen", true));
        assertFalse(AppRunner.texts(home).contains("同意"));
    }

    @Test
    public void launchAdvertShowsAndOpensItsLink() {
        // Storage permissions are granted before the start config is awaited and the splash is
        // launched.
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(runner.runUntil(() -> configFetched("START_CONFIG_CACHE"), 10000));

        Activity splash = runner.launch();
        // The skip label shows its countdown at 3 while the advert is up.
        assertTrue(AppRunner.texts(splash).contains("跳过 3"));
        View advert = splash.findViewById(R.id.splash_advert_iv);
        assertEquals(View.VISIBLE, advert.getVisibility());

        advert.performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.pelnelix.ventures.yskzhqsyiekh.SplashWebActivity", opened.getComponent().getClassName());
        // The link extra holds only the path of the advert page.
        assertEquals("/files/start/advert1.html", opened.getStringExtra("launchAdvertisingLinksAndroid"));
        // The splash finishes itself after handing over to the web screen.
        assertTrue(splash.isFinishing());
    }
}
