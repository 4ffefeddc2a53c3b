/*
 * Exercises the politics tab, the ask page and the web pages they open under Robolectric.
 * AppRunner starts and stops a local backend and pumps the main looper. Each test hosts a fragment
 * in a fresh activity through show, and reads the platform WebView behind the fragment's web view
 * to see which URL it loaded. call imitates a script message by invoking the page's android
 * bridge; the app's answer is read back as the next javascript: URL loaded. tearDown stops the
 * backend after every test, including those that never started it.
 */
package com.example.pengpai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The politics tab (MainFragment), the ask page and the pages they open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoliticsPagesTest {
    /**
     * Used by childOf and the upload test to poll until a condition holds, and by the upload test
     * to grant permissions.
     */
    private final AppRunner runner = new AppRunner();
    private FragmentActivity host;

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private Fragment show(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when show returns. host is
        // kept for themeColor and for the started-intent checks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private Fragment childOf(Fragment main) {
        // MainFragment picks its child only after the backend answers, so this polls for up to
        // 10000 ms before reading flMain.
        runner.runUntil(() -> main.getChildFragmentManager().findFragmentById(R.id.flMain) != null, 10000);
        return main.getChildFragmentManager().findFragmentById(R.id.flMain);
    }

    private static ShadowWebView page(Fragment fragment) {
        // The fragment's root view is the SDK web view. Its getView() is the platform WebView,
        // whose Robolectric shadow records loaded URLs and registered script interfaces.
        com.tencent.smtt.sdk.WebView webView = (com.tencent.smtt.sdk.WebView) fragment.getView();
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** What the page's window.android.postMessage(json) hands to the app; returns what the app answered. */
    private static String call(Fragment fragment, String json) throws Exception {
        Object bridge = page(fragment).getJavascriptInterface("android");
        // getMethod finds public methods only; setAccessible lets invoke succeed even when the
        // declaring class is not public.
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        // Idling the main looper runs the work the bridge posted, so the answer URL is loaded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page(fragment).getLastLoadedUrl();
    }

    private String themeColor() {
        // Strips the '#' so the value matches the themeColor query parameter that the pages are
        // loaded with.
        return TMSharedPUtil.getTMThemeColor(host).replace("#", "");
    }

    @Test
    public void theServersIndexStyleChoosesTheVoiceAndCarouselPage() throws Exception {
        File data = AppRunner.startBackend();
        // Writes the backend's config reply with index_style 2. The test expects this to select
        // MainFragmentXiAn and its PATH_XIAN page.
        Files.write(new File(data, "zx02fppxwwz_mttai/config.json").toPath(), "{\"index_style\":\"2\"}".getBytes(StandardCharsets.UTF_8));

        Fragment child = childOf(show(new MainFragment()));
        assertTrue(String.valueOf(child), child instanceof MainFragmentXiAn);
        assertEquals(TMServerConfig.BASE_URL + Util.PATH_XIAN + "?themeColor=" + themeColor(), page(child).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAnswerTheDefaultPageIsShown() throws Exception {
        AppRunner.startBackend();
        // Stopping the backend at once makes the config request fail; the fallback is
        // MainFragmentDefault.
        AppRunner.stopBackend(); // the request fails
        Fragment child = childOf(show(new MainFragment()));
        assertTrue(String.valueOf(child), child instanceof MainFragmentDefault);
    }

    @Test
    public void theAskPageOpensWithTheUsersTokenAndAsksForIt() throws Exception {
        TMUser user = new Gson().fromJson("{\"member_id\":12,\"token\":\"tok-12\"}", TMUser.class);
        // Saves a user with token tok-12, which the ask page must carry both in its URL and in its
        // answer to getTMToken.
        TMSharedPUtil.saveTMUser(Robolectric.setupActivity(FragmentActivity.class), user);

        Fragment ask = show(new SubmitAskPoliticsFragment());
        assertEquals(TMServerConfig.BASE_URL + Util.PATH_QINGHAI_ASK + "&auth_token=tok-12&themeColor=" + themeColor(),
                page(ask).getLastLoadedUrl());
        // The bridge answers getTMToken by loading a javascript: call to getTMTokenCallback with
        // the token as JSON.
        assertEquals("javascript:getTMTokenCallback('{\"auth_token\":\"tok-12\"}')", call(ask, "{\"fcName\":\"getTMToken\"}"));
    }

    @Test
    public void aPageOpensItsDetailPageInASecondLevelPage() throws Exception {
        Fragment home = show(new MainFragmentDefault());
        // skipToDetailsPage with a url makes the app start an activity instead of loading the url
        // in place.
        call(home, "{\"fcName\":\"skipToDetailsPage\",\"data\":{\"url\":\"http://127.0.0.1:8090/detail.html\"}}");
        Intent started = shadowOf(host).getNextStartedActivity();

        // The started intent builds WebInvokeActivity, whose flMain should hold a
        // SecondLevelFragment that loads the same url.
        WebInvokeActivity detail = Robolectric.buildActivity(WebInvokeActivity.class, started).setup().get();
        Fragment second = detail.getSupportFragmentManager().findFragmentById(R.id.flMain);
        assertTrue(second instanceof SecondLevelFragment);
        assertEquals("http://127.0.0.1:8090/detail.html", page(second).getLastLoadedUrl());
    }

    @Test
    public void anUploadWithoutACountSendsTheOnePickedImage() throws Exception {
        AppRunner.startBackend();
        // Storage permissions are granted first, so the upload request goes straight to the
        // picker.
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebInvokeActivity detail = Robolectric.buildActivity(WebInvokeActivity.class,
                new Intent().putExtra("load_url", "http://127.0.0.1:8090/detail.html")).setup().get();
        Fragment second = detail.getSupportFragmentManager().findFragmentById(R.id.flMain);
        // Type 0 with no count: the app is expected to open a picker for a single image.
        call(second, "{\"fcName\":\"uploadFile\",\"data\":{\"type\":0}}");
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();

        File image = File.createTempFile("picked", ".jpg");
        Files.write(image.toPath(), "照片".getBytes(StandardCharsets.UTF_8));
        // Answers the picker with the temp file's URI, as a successful pick would.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // the picker answers the one image chosen; the page is told once it is up
        assertTrue("no answer to the page", runner.runUntil(() -> page(second).getLastLoadedUrl().startsWith("javascript:uploadFileCallback("), 10000));
        // The callback is a javascript: URL; its JSON argument is cut out between the first '{'
        // and the last '}'.
        String answer = page(second).getLastLoadedUrl();
        JsonObject sent = new Gson().fromJson(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1), JsonObject.class);
        // Expects code 200 and a single URL. Fetching that URL must return the picked bytes, which
        // shows the file reached the backend and is served back.
        assertEquals(200, sent.get("code").getAsInt());
        assertEquals(answer, 1, sent.getAsJsonArray("fileUrls").size());
        try (InputStream in = new URL(sent.getAsJsonArray("fileUrls").get(0).getAsString()).openStream()) {
            assertEquals("照片", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void onlyTheAppsOwnPageOpensAnActivityOfTheApp() throws Exception {
        Fragment home = show(new MainFragmentDefault());
        // Template for goToNativeComponents: %s becomes the class to open, and paramStr carries id
        // 7 as escaped JSON.
        String open = "{\"fcName\":\"goToNativeComponents\",\"data\":{\"androidInfo\":{\"src\":\"%s\",\"paramStr\":\"{\\\"id\\\":\\\"7\\\"}\"}}}";
        // A class that is not an activity starts nothing.
        call(home, String.format(open, "com.pelnelix.ventures.base.TMActivity$Upload"));
        assertNull("not an activity", shadowOf(host).getNextStartedActivity());
        // An activity of the app is started when the request comes from the app's own page.
        call(home, String.format(open, WebInvokeActivity.class.getName()));
        assertEquals(WebInvokeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the user follows a link to another site
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) home.getView()).getView();
        // Reporting a visit to another site makes the current page foreign, after which the same
        // request starts nothing.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://news.example.org/story.html", false);
        call(home, String.format(open, WebInvokeActivity.class.getName()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
