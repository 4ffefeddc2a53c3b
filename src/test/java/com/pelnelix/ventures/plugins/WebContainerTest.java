/*
 * Loads the asset page in TMWebActivity, or in TMWebFragment inside a plain FragmentActivity, and
 * checks that the page and its plugins answer. exec calls the page's CordovaBridge with the
 * service, the action and the callback id service + "1". answer reads the last JavaScript
 * evaluated on the page. The tests cover page loading, the user bridge that stops once the page
 * leaves for another site, the two presses for ExitApp, errors for an unknown action or service,
 * and the video and image pickers handing their chosen files back as callbacks.
 */
package com.pelnelix.ventures.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelectorActivity;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.activities.MediaPickerActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container: pages load in TMWebActivity / TMWebFragment and their plugins answer them. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * Page under the app's HTML folder that the screens load.
     */
    private static final String PAGE = TMConstant.TM_HTML_FOLDER + "index.html";

    private static TMWebActivity openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMWebActivity.class)
                .putExtra("load_url", PAGE);
        // setup creates, starts and resumes the screen, so the page has loaded by the time it
        // returns.
        return Robolectric.buildActivity(TMWebActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(Activity activity) {
        // The X5WebView is the first child of the content view; its underlying WebView's shadow is
        // returned.
        X5WebView x5WebView = (X5WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) x5WebView.getView());
    }

    /** What the page's cordova.exec(success, fail, service, action, args) hands to the app. */
    private static void exec(Activity activity, String service, String action, String args) {
        CordovaBridge bridge = (CordovaBridge) page(activity).getJavascriptInterface(CordovaBridge.JS_NAME);
        // The callback id is the service name plus "1", as in "ExitApp1"; no looper idle follows
        // here.
        bridge.exec(service, action, service + "1", args);
    }

    private static String answer(Activity activity) {
        return page(activity).getLastEvaluatedJavascript();
    }

    @Test
    public void pageLoadsFromAssetsWithTheBridge() {
        TMWebActivity activity = openPage();
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        // The bridge is registered by the time the page loads.
        assertNotNull(page(activity).getJavascriptInterface(CordovaBridge.JS_NAME));
    }

    @Test
    public void fragmentLoadsItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("load_url", PAGE);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TMWebFragment.newInstance(args)).commitNow();
        assertEquals(PAGE, page(host).getLastLoadedUrl());
    }

    @Test
    public void onlyTheFragmentsOwnHostGetsTheUserAndEndsTheScreen() {
        TMUser user = new TMUser();
        user.setToken("t-1");
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(), user);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("load_url", PAGE);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TMWebFragment.newInstance(args)).commitNow();
        // The fragment itself is the page's JavaScript interface named "tmAndroidInf".
        TMWebFragment bridge = (TMWebFragment) page(host).getJavascriptInterface("tmAndroidInf");
        // The token saved above reaches the page while it is on its own site.
        assertTrue(bridge.getTMUser().contains("t-1"));

        // the user follows a link to another site
        WebView web = (WebView) ((X5WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getView();
        // Starting a page on another site makes the bridge hand over an empty user and makes
        // pageFinish leave the host open.
        page(host).getWebViewClient().onPageStarted(web, "https://example.org/news.html", null);
        assertEquals("", bridge.getTMUser());
        bridge.pageFinish();
        assertFalse(host.isFinishing());
    }

    @Test
    public void exitAppAsksOnceThenEndsTheScreen() {
        TMWebActivity activity = openPage();
        exec(activity, "ExitApp", "exitApp", "[]");
        // The first exitApp only warns with a toast and keeps the screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        exec(activity, "ExitApp", "exitApp", "[]");
        assertTrue(activity.isFinishing());
        // The second call ends the screen and answers status 0 with message 0.
        assertEquals("cordova.callbackFromNative(\"ExitApp1\",true,0,0,false);", answer(activity));
    }

    @Test
    public void unknownActionOrServiceIsAnsweredWithAnError() {
        TMWebActivity activity = openPage();
        exec(activity, "ExitApp", "noSuchAction", "[]");
        // An unknown action on a known service is answered false with status 2 and a null message.
        assertEquals("cordova.callbackFromNative(\"ExitApp1\",false,2,null,false);", answer(activity));
        exec(activity, "NoSuchPlugin", "exitApp", "[]");
        // An unknown service is answered false with status 1 and a null message.
        assertEquals("cordova.callbackFromNative(\"NoSuchPlugin1\",false,1,null,false);", answer(activity));
    }

    @Test
    public void videoPickerAnswersTheChosenFiles() {
        assertEquals("cordova.callbackFromNative(\"TMVideoPicker1\",true,0,"
                + "[\"\\/sdcard\\/DCIM\\/a.mp4\",\"\\/sdcard\\/DCIM\\/b.mp4\"],false);", pickTwoVideos("[{\"isMulti\":true}]"));
    }

    @Test
    public void videoPickerKeepsToTheMaximumTheCallerGives() {
        // maxVideos 1 keeps only the first tap, a.mp4.
        assertEquals("cordova.callbackFromNative(\"TMVideoPicker1\",true,0,[\"\\/sdcard\\/DCIM\\/a.mp4\"],false);",
                pickTwoVideos("[{\"isMulti\":true,\"maxVideos\":1}]"));
    }

    /** A page asks TMVideoPicker for videos with the options; a.mp4 and b.mp4 are tapped, then 完成. The page's answer. */
    private String pickTwoVideos(String options) {
        TMWebActivity activity = openPage();
        exec(activity, "TMVideoPicker", "getVideos", options);
        // The plugin starts the picker for a result, and that intent is later used to hand the
        // result back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), started.intent.getComponent().getClassName());

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        picker.onItemTapped(Uri.fromFile(new File("/sdcard/DCIM/a.mp4")));
        picker.onItemTapped(Uri.fromFile(new File("/sdcard/DCIM/b.mp4")));
        picker.bar.getChildAt(0).performClick(); // 完成
        // The picker's result intent is handed back to the web screen, which makes the plugin
        // answer the page.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return answer(activity);
    }

    @Test
    public void imageSelectorAnswersTheChosenImages() {
        TMWebActivity activity = openPage();
        // count 1 limits the selection to one image.
        exec(activity, "TMMultiImageSelector", "openMultiImageSelector", "[{\"count\":1}]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        MultiImageSelectorActivity selector =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        selector.onItemTapped(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")));
        selector.onItemTapped(Uri.fromFile(new File("/sdcard/DCIM/b.jpg")));
        selector.bar.getChildAt(0).performClick(); // 完成
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        // count 1: the second image was not taken
        assertEquals("cordova.callbackFromNative(\"TMMultiImageSelector1\",true,0,"
                + "[{\"image\":\"\\/sdcard\\/DCIM\\/a.jpg\"}],false);", answer(activity));
    }

    @Test
    public void imageSelectorInSingleModeAnswersTheFirstTap() {
        TMWebActivity activity = openPage();
        // isMulti false puts the selector in single mode.
        exec(activity, "TMMultiImageSelector", "openMultiImageSelector", "[{\"isMulti\":false}]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        MultiImageSelectorActivity selector =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        selector.onItemTapped(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")));
        // In single mode the first tap ends the selector without a done button.
        assertTrue(selector.isFinishing());
    }
}
