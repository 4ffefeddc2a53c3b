/*
 * Tests the home screen against the local backend, whose data directory setUp keeps. Each test
 * writes JSON files under that directory (app config, configs, popups, update) before opening the
 * home screen, which fetches them. The app config written in setUp has three tabs, and the last
 * names a class that is not in the app. openHome waits until the config is cached under the app's
 * version name, then opens BottomNavigationActivity and lets it run for 300 ms.
 */
package com.pelnelix.ventures.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnelix.ventures.activity.popup.ActivityPopupLoader;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen: tabs from the server's app config, grey mode, the update check, the home popup.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationActivityTest {

    private AppRunner runner;
    private File data;

    @Before
    public void setUp() throws Exception {
        // startBackend returns the directory the backend serves its data files from.
        data = AppRunner.startBackend();
        runner = new AppRunner();
        // Tab one is a native TMFragment with a paramStr, tab two is a web page under pages/, and
        // tab three names a class the app does not contain.
        write("app/appconf/app.json", "{\"config\":{},\"content\":{\"tabs\":["
                + "{\"title\":\"首页\",\"native\":true,\"src\":\"com.pelnelix.ventures.base.TMFragment\",\"paramStr\":\"{\\\"plantId\\\":3}\",\"wwwFolder\":\"\"},"
                + "{\"title\":\"活动\",\"native\":false,\"src\":\"index.html\",\"paramStr\":\"\",\"wwwFolder\":\"pages/\"},"
                + "{\"title\":\"缺少\",\"native\":true,\"src\":\"com.example.NotInTheApp\",\"paramStr\":\"\",\"wwwFolder\":\"\"}]}}");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private void write(String rel, String text) throws Exception {
        Files.write(new File(data, rel).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private BottomNavigationActivity openHome() {
        Context app = runner.app();
        String version = TMAndroid.getVersionName(app);
        // Waits for the CONFIG_CACHE entry keyed by the version name, so that the home screen
        // opens with the server's config already stored.
        assertTrue(runner.runUntil(() -> !app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE).getString(version, "").isEmpty(), 10000));
        Activity home = runner.open(new Intent(app, BottomNavigationActivity.class));
        // Gives fragment transactions and background requests 300 ms to settle.
        runner.run(300);
        return (BottomNavigationActivity) home;
    }

    @Test
    public void nativeTabShowsItsFragment() {
        BottomNavigationActivity home = openHome();
        // Two tabs, because the tab whose class is missing is left out.
        assertEquals(2, home.getTabs().size());
        assertEquals(0, home.getCurrentIndex());
        BottomNavigationActivity.Tab tab = home.getTabs().get(0);
        assertTrue(tab.fragment.getClass() == TMFragment.class);
        assertTrue(tab.fragment.isAdded() && !tab.fragment.isHidden());
        // The tab's paramStr reaches the fragment as its json_parameter argument.
        assertEquals("{\"plantId\":3}", tab.fragment.getArguments().getString("json_parameter"));
    }

    @Test
    public void webTabShowsItsPage() {
        BottomNavigationActivity home = openHome();
        ((android.view.ViewGroup) home.findViewById(R.id.navigation_tab_bar)).getChildAt(1).performClick();
        runner.run(200);
        BottomNavigationActivity.Tab tab = home.getTabs().get(1);
        assertEquals(1, home.getCurrentIndex());
        assertTrue(tab.fragment instanceof TMWebFragment);
        assertTrue(tab.fragment.isVisible());
        assertFalse(home.getTabs().get(0).fragment.isVisible());
        // The wwwFolder and src are joined under the asset URL: "pages/" plus "index.html".
        assertEquals("file:///android_asset/pages/index.html", tab.fragment.getArguments().getString("load_url"));
    }

    @Test
    public void aRecreatedHomeScreenShowsOnePageAtATime() {
        openHome();
        // A second home screen, built directly so that it can be recreated.
        ActivityController<BottomNavigationActivity> turned = Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        AppRunner.tapTab(turned.get(), "活动");
        runner.run(200);
        // turned, the screen is made again from its saved state
        BottomNavigationActivity home = turned.recreate().get();
        runner.run(200);
        int pages = 0, shown = 0;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // Only fragments tagged with the "tab" prefix count. Two pages with exactly one shown
            // means the restore did not add duplicates or leave two visible.
            pages += page.getTag().startsWith("tab") ? 1 : 0;
            shown += page.getTag().startsWith("tab") && !page.isHidden() ? 1 : 0;
        }
        assertEquals(2, pages);
        assertEquals(1, shown);
        Fragment current = home.getTabs().get(home.getCurrentIndex()).fragment;
        assertTrue(current.isAdded() && !current.isHidden());
    }

    @Test
    public void greyModeTurnsOnInsideItsTimeWindow() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The window opened a minute ago and closes in an hour, with the times in seconds.
        write("app/configs.json", "[{\"key\":\"appPlaster\",\"value\":{\"value\":1,\"start_time\":" + (now - 60) + ",\"end_time\":" + (now + 3600) + "}}]");
        BottomNavigationActivity home = openHome();
        // Grey mode shows as a hardware layer on the decor view.
        assertTrue(runner.runUntil(() -> home.getWindow().getDecorView().getLayerType() == View.LAYER_TYPE_HARDWARE, 10000));
    }

    @Test
    public void greyModeStaysOffOutsideItsTimeWindow() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        write("app/configs.json", "[{\"key\":\"appPlaster\",\"value\":{\"value\":1,\"start_time\":" + (now - 7200) + ",\"end_time\":" + (now - 3600) + "}}]");
        BottomNavigationActivity home = openHome();
        Context app = runner.app();
        // Waits until the appPlaster entry has been stored, so the layer check below runs after
        // the config has arrived.
        assertTrue(runner.runUntil(() -> !app.getSharedPreferences("appPlaster", Context.MODE_PRIVATE).getString("appPlaster", "").isEmpty(), 10000));
        assertEquals(View.LAYER_TYPE_NONE, home.getWindow().getDecorView().getLayerType());
    }

    @Test
    public void homePopupShowsAndNotAfterItExpires() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The %d is the end time, filled in by each String.format below.
        String popup = "[{\"id\":5,\"position\":1,\"title\":\"活动\",\"image_url\":\"/files/start/advert1.png\",\"type\":3,"
                + "\"target\":\"/files/start/advert1.html\",\"start_time\":" + (now - 60) + ",\"end_time\":%d,\"show_type\":3,\"show_number\":0}]";
        // The first popup expires in an hour, so it should show.
        write("app/popups.json", String.format(popup, now + 3600));
        BottomNavigationActivity home = openHome();
        assertTrue(runner.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ActivityPopupFragment") != null, 10000));

        // This popup ended a second ago. Clearing the stored list makes the next home screen fetch
        // the new one.
        write("app/popups.json", String.format(popup, now - 1));
        ActivityPopupLoader.getInstance().savePopupList(runner.app(), "");
        BottomNavigationActivity again = openHome();
        // The expired popup is loaded into the list, yet no popup fragment is added.
        assertTrue(runner.runUntil(() -> !ActivityPopupLoader.getInstance().getPopupList(runner.app()).isEmpty(), 10000));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("ActivityPopupFragment"));
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // The version 9.9.9 offered here is expected to be newer than the app's, so the update
        // dialog shows with these remarks.
        write("app/update.json", "{\"Android\":{\"version\":\"9.9.9\",\"update_url\":\"/files/update/app.apk\",\"remarks\":\"修复了一些问题\"}}");
        BottomNavigationActivity home = openHome();
        assertTrue(runner.runUntil(() -> AppRunner.texts(home).contains("修复了一些问题"), 10000));
        assertTrue(AppRunner.texts(home).contains("前往更新"));
    }

    @Test
    public void noUpdateDialogWhenTheAppIsCurrent() {
        BottomNavigationActivity home = openHome();
        // Gives the update check a second to answer before checking that no update dialog has
        // appeared.
        runner.run(1000);
        assertFalse(AppRunner.texts(home).contains("前往更新"));
    }
}
