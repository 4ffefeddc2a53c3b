package com.pelnelix.ventures.bean.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.SystemLocation;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that need the device's fix, which AMap's location client (the stand-in) reads from the
 * system: the discover page's weather plate, the advanced discover page's weather row, and the H5
 * bridge's getTMLocationInfo. The device is at 中心广场 (城中区, 西宁市) unless a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemLocation.class)
public class LocationJobsTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        // The colours the start stores from the app config; the pages parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        runner.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SystemLocation.fixAt(SystemLocation.address(36.6139, 101.7746, "青海省", "西宁市", "城中区", "南大街", "中心广场", "630103", "0971"));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    /** Opens a fragment as <package>.find.normal does, with an argument (param, json_parameter). */
    private Activity find(String fragment, String argument, String value) {
        Intent intent = new Intent(runner.app().getPackageName() + ".find.normal")
                .putExtra("url", fragment).putExtra("type", 1).putExtra(argument, value);
        return runner.open(intent);
    }

    @Test
    public void discoverPageShowsTheWeatherOfTheFixDistrict() {
        // the discover page whose plates (data/discover/plates.json, page 4) have a weather plate
        Activity page = find("com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment", "json_parameter", "{\"plate_id\":\"4\"}");
        assertTrue(runner.runUntil(() -> AppRunner.texts(page).contains("西宁市 城中区"), 10000));
        List<String> texts = AppRunner.texts(page);
        assertTrue(texts.toString(), texts.contains("18℃"));
        assertTrue(texts.contains("空气 良"));
        assertTrue(texts.contains("湿度 35%"));
    }

    @Test
    public void advancedWeatherRowShowsTheWeatherNearTheFix() {
        SystemLocation.fixAt(SystemLocation.address(36.6243, 101.7468, "青海省", "西宁市", "城西区", "西关大街", "青海省博物馆", "630104", "0971"));
        // the advanced page whose layout (data/discover/layouts.json, page 3) shows the weather row
        Activity page = find("com.quavovik.tm_own_find.view.advanced.DiscoverAdvancedEntranceFragment", "param", "{\"pageID\":\"3\"}");
        // the weather of the nearest area (城西区) with the fix's city
        assertTrue(runner.runUntil(() -> AppRunner.texts(page).contains("17℃"), 10000));
        assertTrue(AppRunner.texts(page).contains("西宁市"));
    }

    private String askH5Page() {
        Activity host = find(TmNewJsFragment.class.getName(), "param", "{\"urlStr\":\"/h5/index.html\",\"title\":\"新时代\"}");
        TmNewJsFragment fragment = (TmNewJsFragment) ((FragmentActivity) host).getSupportFragmentManager().getFragments().get(0);
        com.tencent.smtt.sdk.WebView webView = fragment.getView().findViewById(R.id.view_web_newjs);
        ShadowWebView page = shadowOf((android.webkit.WebView) webView.getView());
        ((AnalyticsWebInterface) page.getJavascriptInterface("android")).postMessage("{\"fcName\":\"getTMLocationInfo\"}");
        String prefix = "javascript:getTMLocationInfoCallback('";
        assertTrue(runner.runUntil(() -> page.getLastLoadedUrl().startsWith(prefix), 10000));
        return page.getLastLoadedUrl().substring(prefix.length(), page.getLastLoadedUrl().length() - 2);
    }

    @Test
    public void h5PageGetsTheFixAndItsAddress() {
        JsonObject answer = new Gson().fromJson(askH5Page(), JsonObject.class);
        assertTrue(answer.get("result").getAsBoolean());
        assertEquals(36.6139, answer.get("latitude").getAsDouble(), 1e-9);
        assertEquals(101.7746, answer.get("longitude").getAsDouble(), 1e-9);
        assertEquals("西宁市", answer.get("city").getAsString());
        assertEquals("城中区", answer.get("district").getAsString());
        assertEquals("630103", answer.get("adcode").getAsString());
        assertEquals("0971", answer.get("citycode").getAsString());
        assertEquals("青海省西宁市城中区南大街", answer.get("address").getAsString());
    }

    @Test
    public void withoutAFixTheH5PageGetsTheFailure() {
        shadowOf((android.location.LocationManager) runner.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        JsonObject answer = new Gson().fromJson(askH5Page(), JsonObject.class);
        assertFalse(answer.get("result").getAsBoolean());
        // TMLocationUtils' code for a location that failed
        assertEquals(1, answer.get("errorInfo").getAsInt());
    }
}
