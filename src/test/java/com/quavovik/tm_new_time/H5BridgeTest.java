/*
 * Opens app screens that host an H5 page, then plays the page: it hands JSON to the "android"
 * JavaScript interface, runs the main looper, and reads the app's answer as the last URL the web
 * view loaded, normally a javascript: callback. open() fixes the host activity, its first fragment
 * and the id of the web view; every other helper reads these, so each test calls open() first.
 * webView() unwraps the SDK web view to the platform WebView so Robolectric's ShadowWebView can
 * report loaded URLs, the client and the interface. The backend is stopped after every test,
 * including tests that never started it.
 */
package com.quavovik.tm_new_time;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject;
import com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.quavovik.tm_new_time.util.EncryptUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 page of TmNewJsFragment (opened through <package>.find.normal with url and param) and the calls its
 * page makes through window.android.postMessage, answered by Function; and the other screens that hand
 * their page's calls to Function.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    /**
     * A path only; the first test expects TMServerConfig.BASE_URL + PAGE to be loaded, so the
     * start page's site is the base URL's site.
     */
    private static final String PAGE = "/application/tenma02xsdwmjs_woryx/view/h5/index.html";
    private FragmentActivity host;
    private Fragment fragment;
    private int webViewId;

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    /** Opens the page as the app's callers do: <package>.find.normal with the fragment's class and param.urlStr. */
    private void open() {
        open(TmNewJsFragment.class, R.id.view_web_newjs);
    }

    /**
     * Opens screen, whose page shows in the web view of id webViewId (a tab page's pooled web view: the first in
     * the layout of that id), with param.urlStr PAGE.
     */
    private void open(Class<? extends Fragment> screen, int webViewId) {
        // The action is the package name plus ".find.normal"; "url" carries the fragment class
        // name and "param" a JSON text whose urlStr is PAGE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".find.normal")
                .putExtra("url", screen.getName())
                .putExtra("param", "{\"urlStr\":\"" + PAGE + "\",\"title\":\"新时代\"}");
        host = (FragmentActivity) new AppRunner().open(intent);
        // Takes the host's first fragment; the assertion's message prints what was there when it
        // is not the requested screen.
        fragment = host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(String.valueOf(fragment), screen.isInstance(fragment));
        this.webViewId = webViewId;
    }

    private android.webkit.WebView webView() {
        // The id names either the SDK web view itself or a container whose first child is it, as
        // with a tab page's pooled web view.
        android.view.View view = fragment.getView().findViewById(webViewId);
        com.tencent.smtt.sdk.WebView webView = (com.tencent.smtt.sdk.WebView) (view instanceof com.tencent.smtt.sdk.WebView
                ? view : ((android.view.ViewGroup) view).getChildAt(0));
        // getView() yields the view the SDK draws with; casting it to the platform WebView lets
        // shadowOf return a ShadowWebView.
        return (android.webkit.WebView) webView.getView();
    }

    private ShadowWebView page() {
        return shadowOf(webView());
    }

    /** The web view goes on to the page at url, as when the user follows a link. */
    private void visit(String url) {
        // Calls the app's own client directly, as the web view does when navigation moves on, so
        // the app learns the new URL without any page load.
        page().getWebViewClient().doUpdateVisitedHistory(webView(), url, false);
    }

    /**
     * A page of another site that the user went on to gets nothing from the app, not even the user
     * at a login it asked for; a page of the start page's site is answered again.
     */
    private void assertOnlyPagesOfTheStartSiteAreAnswered() {
        // The URL loaded at open; while nothing is answered, the last loaded URL stays equal to
        // it.
        String start = page().getLastLoadedUrl();
        call("{\"fcName\":\"goToLogin\"}");
        visit("https://elsewhere.example/page.html");
        // Other site: the token request loads no callback, so the last URL is still the start URL.
        assertEquals(start, call("{\"fcName\":\"getTMToken\"}"));
        storeUser();
        // Storing the user and idling would deliver the login answer requested at the start page;
        // it must not reach the other site's page either.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, page().getLastLoadedUrl());

        Uri site = Uri.parse(start);
        // Same scheme and authority as the start URL but another path: answered again, with the
        // token storeUser saved above.
        visit(site.getScheme() + "://" + site.getAuthority() + "/other.html");
        assertEquals("javascript:getTMTokenCallback('tok-12')", call("{\"fcName\":\"getTMToken\"}"));
    }

    /** What the page's window.android.postMessage(json) hands to the app; returns what the app answered. */
    private String call(String json) {
        ((AnalyticsWebInterface) page().getJavascriptInterface("android")).postMessage(json);
        // Work the interface posts to the main looper runs before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        // When the app answered nothing, this is simply the URL loaded before the call.
        return page().getLastLoadedUrl();
    }

    /** The JSON text a callback "javascript:name('...')" carries. */
    private static JsonObject argument(String answer, String callback) {
        String prefix = "javascript:" + callback + "('";
        assertTrue(answer, answer.startsWith(prefix));
        // Cuts the prefix and the trailing "')", two characters: "javascript:f('{\"a\":1}')"
        // leaves "{\"a\":1}".
        return new Gson().fromJson(answer.substring(prefix.length(), answer.length() - 2), JsonObject.class);
    }

    private TMUser storeUser() {
        // member_id 12 and token "tok-12" are the values the assertions below look for.
        TMUser user = new Gson().fromJson("{\"member_id\":12,\"member_nickname\":\"小明\",\"token\":\"tok-12\"}", TMUser.class);
        // Saved through the host activity, where the app reads the current user from.
        TMSharedPUtil.saveTMUser(host, user);
        return user;
    }

    @Test
    public void pageAsksForTheStoredUserTokenAndLogin() {
        open();
        assertEquals(TMServerConfig.BASE_URL + PAGE, page().getLastLoadedUrl());
        storeUser();

        // User info comes back as a JSON object inside the callback's quotes.
        JsonObject user = argument(call("{\"fcName\":\"getTMUserInfo\"}"), "getTMUserInfoCallback");
        assertEquals(12, user.get("member_id").getAsInt());
        assertEquals("小明", user.get("member_nickname").getAsString());
        // The token is passed as a bare string and the login check as an unquoted boolean.
        assertEquals("javascript:getTMTokenCallback('tok-12')", call("{\"fcName\":\"getTMToken\"}"));
        assertEquals("javascript:checkTMLoginCallback(true)", call("{\"fcName\":\"checkTMLogin\"}"));
    }

    @Test
    public void withoutAUserThePageGetsEmptyAnswers() {
        open();
        // Without a stored user, user info is an empty string and the login check is false.
        assertEquals("javascript:getTMUserInfoCallback('')", call("{\"fcName\":\"getTMUserInfo\"}"));
        assertEquals("javascript:checkTMLoginCallback(false)", call("{\"fcName\":\"checkTMLogin\"}"));
    }

    @Test
    public void goToLoginOpensTheLoginScreenAndAnswersOnceTheUserIsIn() {
        open();
        call("{\"fcName\":\"goToLogin\"}");
        // goToLogin starts the activity whose action is the package name plus ".usercenter.login".
        assertEquals(host.getPackageName() + ".usercenter.login", shadowOf(host).getNextStartedActivity().getAction());

        storeUser();
        shadowOf(Looper.getMainLooper()).idle();
        // Once a user is stored, the page gets goToLoginCallback carrying that user, with no
        // further call from the page.
        assertEquals(12, argument(page().getLastLoadedUrl(), "goToLoginCallback").get("member_id").getAsInt());
    }

    @Test
    public void theScannerAnswersOnlyThePageThatOpenedIt() {
        open();
        call("{\"fcName\":\"goToQRcode\"}");
        // The scanner's intent carries a timeStamp extra, which the app compares against a scan
        // event's timestamp.
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());

        QREvent other = new QREvent();
        other.setResult("other page");
        // A timestamp one below the scanner's marks the event as belonging to another page, so the
        // last URL stays the start page.
        other.setTimeStamp(scan.getLongExtra("timeStamp", 0) - 1);
        EventBus.getDefault().post(other);
        assertEquals(TMServerConfig.BASE_URL + PAGE, page().getLastLoadedUrl());

        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        scanner.findViewById(R.id.nt_iv_back).performClick();
        assertTrue(scanner.isFinishing());
        // Leaving the scanner with its back button finishes it and answers the page with an empty
        // result.
        assertEquals("javascript:goToQRcodeCallback('')", page().getLastLoadedUrl());
    }

    @Test
    public void dataEncryptedByThePageIsReadByTheServerAndItsAnswerDecrypted() throws Exception {
        // Set before the backend starts and the page opens; it names only the loopback host.
        EncryptUtil.ntpServerHost = new String[]{"127.0.0.1"};
        AppRunner.startBackend();
        open();

        // The "data" field is itself a JSON text, "{}"; the answer carries code 200, the sealed
        // data and a header object.
        JsonObject sealed = argument(call("{\"fcName\":\"encryptionData\",\"data\":{\"data\":\"{}\"}}"), "encryptionDataCallback");
        assertEquals(200, sealed.get("code").getAsInt());
        JsonObject header = sealed.getAsJsonObject("header");

        // the page sends the sealed data with the header to the server, which answers encrypted
        HttpURLConnection http = (HttpURLConnection) new URL(TMServerConfig.BASE_URL + "/zx02fppxwwz_mttai/Configmobile/get").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // Each header entry becomes an HTTP request header of the same name, sent along with the
        // sealed body.
        for (Map.Entry<String, com.google.gson.JsonElement> h : header.entrySet()) {
            http.setRequestProperty(h.getKey(), h.getValue().getAsString());
        }
        JsonObject body = new JsonObject();
        body.addProperty("tm_encrypt_data", sealed.get("data").getAsString());
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        // tmencrypt "1" marks the server's answer as encrypted; its data is what decryptData
        // opens.
        assertEquals("1", answer.get("tmencrypt").getAsString());

        JsonObject decrypt = new JsonObject();
        decrypt.addProperty("data", answer.get("data").getAsString());
        // The header goes back as JSON text, not as an object, as the refused-data test also sends
        // it.
        decrypt.addProperty("header", header.toString());
        JsonObject request = new JsonObject();
        request.addProperty("fcName", "decryptData");
        request.add("data", decrypt);
        JsonObject opened = argument(call(request.toString()), "decryptDataCallback");
        assertEquals(200, opened.get("code").getAsInt());
        // The opened data is JSON text, parsed again to reach index_style.
        assertEquals("1", new Gson().fromJson(opened.get("data").getAsString(), JsonObject.class).get("index_style").getAsString());
    }

    @Test
    public void recordingWithoutTheMicrophoneIsAnsweredNoPermission() {
        open();
        // the microphone not granted (Robolectric's package manager grants every permission the manifest asks)
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).requestedPermissions =
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        // The answer comes through the callback TM_AutoStopRecordAudio: code 3, with the
        // no-permission message.
        JsonObject answer = argument(call("{\"fcName\":\"startRecordAudio\",\"data\":{\"duration\":10}}"), "TM_AutoStopRecordAudio");
        assertEquals(3, answer.get("code").getAsInt());
        assertEquals("没有权限", answer.get("message").getAsString());
    }

    @Test
    public void dataThatIsNotTheServersAnswerIsRefused() {
        open();
        // Data and a header the server never produced: decryptData answers code 999.
        JsonObject opened = argument(call("{\"fcName\":\"decryptData\",\"data\":{\"data\":\"bm90IHNlYWxlZA==\","
                + "\"header\":\"{\\\"tmtimestamp\\\":\\\"1\\\",\\\"tmrandomnum\\\":\\\"r\\\"}\"}}"), "decryptDataCallback");
        assertEquals(999, opened.get("code").getAsInt());
    }

    @Test
    public void aNativeComponentIsOpenedOnlyWhenItIsAnActivity() {
        open();
        String component = "{\"fcName\":\"goToNativeComponents\",\"data\":{\"androidInfo\":"
                + "{\"src\":\"%s\",\"paramStr\":\"{\\\"id\\\":\\\"3\\\"}\"}}}";
        // src names an Activity, so it is started with paramStr's keys as extras; the string "3"
        // is expected to arrive as the int extra 3.
        call(String.format(component, QRScanActivity.class.getName()));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("id", 0));

        call(String.format(component, ActivityPopupBean.class.getName()));
        // ActivityPopupBean is not an Activity, so nothing is started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInTmNewJsFragment() {
        open();
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInTMFragmentJsInject() {
        open(TMFragmentJsInject.class, R.id.view_web_hrzw);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInMainFragmentBurstold() {
        open(MainFragmentBurstold.class, R.id.view_web_newjs_burst);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInMainFragmentHRZW() {
        open(MainFragmentHRZW.class, R.id.view_web_hrzw);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInMainFragment() {
        // For these screens llRootView is the container whose first child is the page's web view.
        open(MainFragment.class, R.id.llRootView);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInMainFragmentHuoDong() {
        open(MainFragmentHuoDong.class, R.id.llRootView);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void aPageOfAnotherSiteGetsNothingInTheNmEntryMainFragment() {
        open(com.quavovik.tm_new_time.nmentry.MainFragment.class, R.id.llRootView);
        assertOnlyPagesOfTheStartSiteAreAnswered();
    }

    @Test
    public void theScriptAddedToThePortalPageIsFetchedOverHttps() {
        open(MainFragmentHRZW.class, R.id.view_web_hrzw);
        // Finishing a page on another http host makes this screen add a script; 500 ms of idle
        // lets delayed work run.
        page().getWebViewClient().onPageFinished(webView(), "http://portal.example/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The loaded javascript: URL must set the script's src over https.
        assertTrue(page().getLastLoadedUrl(), page().getLastLoadedUrl().contains("newscript.src=\"https://review.example/"));
    }
}
