/*
 * Calls the TMController plugin the way a page's cordova.js would, through the CordovaBridge
 * JavaScript interface of a WebView in TMWebActivity or TMWebFragment. exec passes the action and
 * its JSON args with the callback id "TMController1" and then idles the main looper. answer reads
 * the last JavaScript sent back to the page, and ok, error and answeredJson build or unpick the
 * expected callbackFromNative lines. Every screen opened through open is kept and destroyed after
 * the test, so the plugins leave EventBus. Some tests also stand in for the rest of the app: an
 * EventBus module, a touch container, the permission flow, and the share and pay dialogs.
 */
package com.pelnelix.ventures.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pelnelix.ventures.R;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.login.ShareActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's calls to its TMController plugin (plugins/controller), made through the bridge as the
 * page's cordova.js makes them: cordova.exec(success, fail, "TMController", action, args).
 */
@RunWith(RobolectricTestRunner.class)
public class TMControllerTest {
    /**
     * Page under the app's HTML folder that every test loads.
     */
    private static final String PAGE = TMConstant.TM_HTML_FOLDER + "index.html";

    /**
     * Every activity opened through open, so closeScreens can tear each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // a page's plugins leave EventBus when the page is destroyed
        for (ActivityController<?> screen : screens) {
            // Steps through the lifecycle in order; destroy is the step that removes a page's
            // plugins from EventBus.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up the activity, which creates, starts and resumes it, then records it for
     * teardown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private WebView openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMWebActivity.class).putExtra("load_url", PAGE);
        return webView(open(TMWebActivity.class, intent));
    }

    private static WebView webView(Activity activity) {
        // The X5WebView is the first child of the content view. getView gives the android WebView
        // whose shadow records the bridge and the JavaScript.
        X5WebView x5WebView = (X5WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) x5WebView.getView();
    }

    private static Activity screenOf(WebView page) {
        // A page's context is the activity hosting it, which is where started intents are
        // recorded.
        return (Activity) page.getContext();
    }

    private static void exec(WebView page, String action, String args) {
        // The bridge the page registered under CordovaBridge.JS_NAME; calling it stands in for
        // cordova.exec.
        CordovaBridge bridge = (CordovaBridge) shadowOf(page).getJavascriptInterface(CordovaBridge.JS_NAME);
        // "TMController1" is the callback id that ok, error and answeredJson expect back.
        bridge.exec("TMController", action, "TMController1", args);
        // Idling the main looper runs any work the plugin posted, so its answer exists before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answer(WebView page) {
        // Null until the plugin has sent the page anything.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** The page's callback with success (status 0, OK) or failure (status 4, ERROR) and its message. */
    private static String ok(String message) {
        // For example, ok("\"QQ\"") gives
        // cordova.callbackFromNative("TMController1",true,0,"QQ",false); the message is put in as
        // raw JavaScript.
        return "cordova.callbackFromNative(\"TMController1\",true,0," + message + ",false);";
    }

    private static String error(String message) {
        return "cordova.callbackFromNative(\"TMController1\",false,4," + message + ",false);";
    }

    /** The JSON text the page's success callback was given. */
    private static JSONObject answeredJson(WebView page) throws Exception {
        String js = answer(page);
        String prefix = "cordova.callbackFromNative(\"TMController1\",true,0,";
        assertTrue(js, js.startsWith(prefix));
        // Cuts off the prefix and the trailing ",false);", leaving the message as a JavaScript
        // string literal.
        String literal = js.substring(prefix.length(), js.length() - ",false);".length());
        // The plugin answers with JSON text wrapped in a string. nextValue unquotes the literal,
        // and that text is then parsed as an object.
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    @Test
    public void getUserAndGetBaseConfigAnswerTheStoredUserAndConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TMUser user = new TMUser();
        user.setMember_nickname("读者");
        user.setToken("t-1");
        // The user and the theme colour are saved before the page opens, so the plugin reads them
        // from storage.
        TMSharedPUtil.saveTMUser(context, user);
        TMSharedPUtil.saveTMThemeColor(context, "#d81e06");
        WebView page = openPage();

        exec(page, "getUser", "[]");
        JSONObject answeredUser = answeredJson(page);
        assertEquals("读者", answeredUser.getString("member_nickname"));
        assertEquals("t-1", answeredUser.getString("token"));

        exec(page, "getBaseConfig", "[]");
        JSONObject config = answeredJson(page);
        // the base config the Application read from assets/config.json
        assertEquals("http://127.0.0.1:8090", config.getString("domain"));
        assertEquals("local", config.getString("siteCode"));
        assertEquals("#d81e06", config.getString("themeColor"));
        assertEquals(0, config.getInt("backgroundType"));
        // 36 characters is the length of a UUID written as hex groups joined by hyphens.
        assertEquals(36, config.getString("uuid").length());
    }

    @Test
    public void openLoginAndUserCentreStartTheirActions() {
        WebView page = openPage();
        Activity activity = screenOf(page);

        exec(page, "openLoginInterface", "[]");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".usercenter.login", login.getAction());
        // The page gets no answer until the login result arrives.
        assertNull(answer(page));
        // the login screen answers the page once the reader has logged in
        TMCallBackMessageEvent loggedIn = new TMCallBackMessageEvent();
        loggedIn.action = "openLoginInterface";
        loggedIn.result = 0;
        loggedIn.message = "";
        // A login result posted on EventBus answers the pending call; the empty message reaches
        // the page as null.
        EventBus.getDefault().post(loggedIn);
        assertEquals(ok("null"), answer(page));

        exec(page, "openUCMainInterface", "[]");
        Intent userCentre = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".find.normal", userCentre.getAction());
        assertEquals("com.pelnelix.ventures.usercenter.UserCenterNew2Fragment", userCentre.getStringExtra("url"));
        // The user centre is asked for with type 1 and the fragment's class name as its url.
        assertEquals(1, userCentre.getIntExtra("type", 0));
    }

    @Test
    public void openNativeAndHtmlInterfacesStartTheirScreens() {
        WebView page = openPage();
        Activity activity = screenOf(page);

        // Args are the activity class name and a JSON arguments string, which is handed on as
        // multi_window_arguments.
        exec(page, "openNativeInterface", "[\"com.pelnelix.ventures.base.TMWebActivity\",\"{\\\"id\\\":7}\"]");
        Intent nativeScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(TMWebActivity.class.getName(), nativeScreen.getComponent().getClassName());
        assertEquals("{\"id\":7}", nativeScreen.getStringExtra("multi_window_arguments"));

        // a screen the app lacks starts nothing
        exec(page, "openNativeInterface", "[\"com.pelnelix.ventures.NoSuchActivity\",\"\"]");
        // No intent is recorded when the named class does not exist.
        assertNull(shadowOf(activity).getNextStartedActivity());

        String next = TMConstant.TM_HTML_FOLDER + "next.html";
        exec(page, "openHtmlInterface", "[\"" + next + "\",\"config\",\"\"]");
        Intent htmlScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(TMWebActivity.class.getName(), htmlScreen.getComponent().getClassName());
        assertEquals("config", htmlScreen.getStringExtra("config_xml"));
        // Opening the resulting intent shows that the new screen loads the page it was given.
        assertEquals(next, shadowOf(webView(open(TMWebActivity.class, htmlScreen))).getLastLoadedUrl());
    }

    /** Picks the grid cell at position in the share dialog and runs the ShareActivity it starts. */
    private Intent share(Activity activity, int position) {
        // The share dialog is the latest dialog shown after the share call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(com.pelnelix.ventures.share.R.id.share_content_gridview);
        // The cell is clicked with its position also used as its id.
        grid.performItemClick(null, position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        // ShareActivity is set up and the looper idled, so its result gets back to the page as a
        // callback.
        Robolectric.buildActivity(ShareActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void shareUrlAndShareTextAnswerThePlatform() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A package with this name is registered with the shadow package manager before the page
        // opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        WebView page = openPage();
        Activity activity = screenOf(page);

        // Four args; the third and fourth come back as the share's title and URL.
        exec(page, "shareUrl", "[\"摘要\",\"\",\"新闻标题\",\"http://127.0.0.1:8090/news/1\"]");
        TMLinkShare link = share(activity, 2).getParcelableExtra("share_param"); // QQ好友
        assertEquals("新闻标题", link.getTitle());
        assertEquals("http://127.0.0.1:8090/news/1", link.getUrl());
        // The answer names the platform of the chosen cell: cell 2 is answered "QQ" and cell 3
        // "QZone".
        assertEquals(ok("\"QQ\""), answer(page));

        exec(page, "shareText", "[\"一段文字\"]");
        TMTextShare text = share(activity, 3).getParcelableExtra("share_param"); // QQ空间
        assertEquals("一段文字", text.getContent());
        assertEquals(ok("\"QZone\""), answer(page));
    }

    /** A native module of the app: takes the page's message and answers it as TMCallBackMessageEvent. */
    public static class NativeModule {
        /**
         * Each message received, as "action:message".
         */
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onMessage(TMSendMessageEvent event) {
            received.add(event.action + ":" + event.message);
            TMCallBackMessageEvent reply = new TMCallBackMessageEvent();
            // The reply's action matches the pending call, so it answers sendMessage with "done".
            reply.action = "sendMessage";
            reply.result = 0;
            reply.message = "done";
            EventBus.getDefault().post(reply);
        }
    }

    @Test
    public void sendMessageReachesTheAppAndItsReplyTheCallback() {
        WebView page = openPage();
        NativeModule module = new NativeModule();
        // Registered before exec and removed in finally, so the module never stays on the default
        // bus for later tests.
        EventBus.getDefault().register(module);
        try {
            exec(page, "sendMessage", "[\"refreshNews\",\"{\\\"id\\\":3}\"]");
        } finally {
            EventBus.getDefault().unregister(module);
        }
        // The first arg is the action and the second the message: "refreshNews" + ":" + {"id":3}.
        assertEquals("[refreshNews:{\"id\":3}]", module.received.toString());
        assertEquals(ok("\"done\""), answer(page));
    }

    /** The container around the page, as a pager around a web tab. */
    static class Container extends FrameLayout {
        /**
         * Last value the child asked for; false until the page asks.
         */
        boolean disallowIntercept;

        Container(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            this.disallowIntercept = disallowIntercept;
            // Passes the call on so the normal parent chain still gets it.
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private static void move(View view) {
        long now = SystemClock.uptimeMillis();
        // One ACTION_MOVE at (10,10) is enough to make the page react to touch.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void interceptTouchEventKeepsTheContainerFromTakingTheGesture() {
        // A bare host with no intent; the container becomes its content so it acts as the page's
        // parent.
        FragmentActivity host = open(FragmentActivity.class, null);
        Container container = new Container(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        Bundle args = new Bundle();
        args.putString("load_url", PAGE);
        host.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), TMWebFragment.newInstance(args)).commitNow();
        // The fragment puts its X5WebView in as the container's first child.
        X5WebView x5WebView = (X5WebView) container.getChildAt(0);
        WebView page = (WebView) x5WebView.getView();

        move(page);
        // Before the plugin call, a move leaves the container free to take the gesture.
        assertFalse(container.disallowIntercept);

        exec(page, "interceptTouchEvent", "[\"{\\\"interceptTouch\\\":true}\"]");
        move(page);
        // After interceptTouch true, the same move makes the page ask its parent not to intercept.
        assertTrue(container.disallowIntercept);
    }

    @Test
    public void getImageOrVideoOpensThePickerOnceStorageAndCameraAreAllowed() throws Exception {
        WebView page = openPage();
        Activity activity = screenOf(page);

        // Asks for a picker; the permission flow below runs before any picker opens.
        exec(page, "getImageOrVideo", "[\"1\",\"1\",\"0\"]");
        // the permission screen (opened once to look for a rationale, then to ask) and the system's
        // question, answered as a user who allows storage and the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity asking = null;
        Intent next;
        // Handles started intents one at a time until a GET_CONTENT intent appears or none are
        // left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && !Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
            // An intent with a component is the permission screen, which is opened and kept as the
            // one asking.
            if (next.getComponent() != null) {
                asking = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } else {
                // An intent without a component is the system's permission question, answered from
                // the granted state of each permission.
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = asking.checkSelfPermission(request.requestedPermissions[i]);
                }
                // Results are handed straight to the asking screen, as the system would hand them.
                asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        // then the picker opens, for videos
        assertNotNull("no picker", next);
        // The three args "1","1","0" end in a picker for videos.
        assertEquals("video/*", next.getType());
    }

    @Test
    public void payChoosesAWayButIsAnsweredUnpaid() {
        WebView page = openPage();

        // Opens the pay dialog for an amount of 0.01.
        exec(page, "showPayDialog", "[\"0.01\"]");
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_certain_tv).performClick();
        // Confirming the chosen way answers the page with 1.
        assertEquals(ok("1"), answer(page)); // 支付宝

        exec(page, "gotoPay", "[1,\"{}\"]");
        // The payment is answered as an error, status 4, with the message "failed".
        assertEquals(error("\"failed\""), answer(page));
    }
}
