/*
 * Hosts one web page in a WebView from the com.tencent.smtt library, loading Util.URL_BAOLIAO with
 * layout hints in the query string and bridging it to native code. JavaScript messages arrive
 * through AnalyticsWebInterface and are passed to Function. Login, logout and QR scan results are
 * pushed back into the page through Function's native callbacks. WebViewClient and WebChromeClient
 * callbacks toggle image blocking and cache mode around each navigation, show or hide the host
 * activity's tab bar depending on history depth, and route file-chooser requests to system pickers
 * whose results come back in onActivityResult. Listener setup happens in onCreate and
 * onCreateView, and teardown in onDestroy.
 */
package com.quavovik.tm_new_time;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pengpai.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the JavaScript bridge listener, receiving onPostMessage and onWebPageLevelChanged,
 * and a TMLoginManager login listener, so one instance ties the page to the app's login state.
 */
@Deprecated
public class MainFragmentBurstold extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener,
        TMLoginManager.OnLoginListener {

    private WebView mWebView;
    private static String TAG = "MainFragmentBurst";
    private RelativeLayout llRootView;
    private AnalyticsWebInterface sWebInterface;
    protected String mTitle = "";
    /**
     * Set before the first load and on every history update, then read by onPostMessage and
     * onLogin to check which host is showing; volatile so a write from a WebView callback is
     * visible to a reader on another thread.
     */
    private volatile String currentPageUrl;
    /**
     * Used as the fallback result when a picker returns RESULT_OK with no Intent, and as the file
     * updatePhotos asks the media scanner to index; updatePhotos does nothing while it is null.
     */
    private Uri imageUri;
    /**
     * Holds the pending single-file upload callback from openFileChooser until onActivityResult
     * answers it; cleared after every answer so a later result cannot reach a stale callback.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Holds the pending multi-file callback from onShowFileChooser; onActivityResult checks
     * mUploadCallbackBelow first, so this one is answered only when the other is null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;


    /**
     * The EventBus registration is guarded because EventBus throws if the same subscriber
     * registers twice, which would happen when the view is recreated while the fragment instance
     * survives.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_invoke_burst, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        setTitle();
        return view;
    }

    /**
     * resumeTimers is called before onResume so the page's JavaScript timers run again alongside
     * the view; the login listener is added here and removed only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onResume();
        TMLoginManager.registerLoginChangeListener(this);
    }

    /**
     * Pauses JavaScript timers and the view so a hidden page stops running scripts and media.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
        mWebView.onPause();
    }


    /**
     * Reports true when the WebView consumed the back press by going back in its own history, and
     * false when the host should handle it.
     */
    @Override
    public boolean onBackPress() {
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Builds the WebView in a fixed order: window flags, then the JS bridge and both clients, then
     * attachment, then the first load, and finally the video settings.
     */
    private void initView(View view) {
        Log.i(TAG, "initView getActivity() = " + getActivity());
        // ADJUST_RESIZE shrinks the window when the keyboard opens so page inputs stay visible,
        // and STATE_HIDDEN keeps the keyboard closed when the fragment first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initHardwareAccelerate();
        mWebView = (WebView) view.findViewById(R.id.view_web_newjs_burst);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        // Exposes the lazily created AnalyticsWebInterface to page scripts as the global object
        // "android"; it is added before any URL loads, so the first page can already call it.
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // Older entry point for file inputs: it always opens the image picker and keeps the
            // callback for chooseBelow.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadCallbackBelow = valueCallback;
                takePhoto();
            }

            // For Android  > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL =  valueCallback;
                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                    } else {
                        takeShowFile();
                    }
                } else {
                    takeShowFile();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            // Keeps every http(s) navigation inside this WebView by loading it manually and
            // returning true. A null URL is left to the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null) {
                    return false;
                }
                // Image blocking and no-cache mode stay on during the navigation; onPageFinished
                // switches back to cache-first mode and unblocks images, so these two calls must
                // stay paired with that handler.
                webView.getSettings().setBlockNetworkImage(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // Payment, mail, phone and bridge schemes cannot be rendered in a page, so
                    // they go to an external activity. If no activity accepts them, startActivity
                    // throws; the catch still returns true, so the URL is never loaded in the
                    // WebView.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("wvjbscheme://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                webView.loadUrl(url);
                return true;
            }

            // Both onReceivedError overloads only log; they do not retry or show an error page.
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                Log.e(TAG, "onReceivedError errorCode = " + i);
                Log.e(TAG, "onReceivedError description = " + s);
                Log.e(TAG, "onReceivedError failingUrl = " + s1);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());
            }

            // Reads the back/forward list as the page starts loading, while the tab bar can still
            // change: an empty history means the root page is showing, so the tab bar is shown,
            // and any history hides it. Nothing changes when the activity does not implement
            // TablayoutChange.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                if (history != null) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(webView, s, bitmap);
            }

            // Tracks the URL of every history entry, including in-page changes, so the host check
            // in onPostMessage and onLogin matches what is actually displayed.
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(final WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Restores cache-first loading and network images after they were switched off in
                // shouldOverrideUrlLoading.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.getSettings().setBlockNetworkImage(false);
                // Only an activity whose class name contains "BottomNavigationActivity" gets tab
                // bar events over EventBus; other hosts rely on the TablayoutChange calls in
                // onPageStarted and onWebPageLevelChanged.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    // A page that can go back hides the tab bar at once; on the root page the show
                    // event is posted 300 ms later through a Handler on the UI thread, so a hide
                    // posted by another path within that window is overridden by the later show.
                    if (webView.canGoBack()) {
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    } else {
                        final Handler handler = new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
                                    }
                                }, 300);
                            }
                        });
                    }
                }
            }

            // Every SSL error cancels the load, so a page with a certificate problem never
            // renders.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
            }
        });
        // On API 21 and above, compatibility mode lets an https page load some http subresources
        // such as images; the value is the platform constant passed to the library's settings.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);        //5.0系统
        }
        llRootView = (RelativeLayout) view.findViewById(R.id.llRootView);
        // A view can have only one parent, so the WebView is added to llRootView only if the
        // inflated layout has not already attached it.
        if (mWebView.getParent() == null) {
            llRootView.addView(mWebView);
        }
        // Builds the start URL from Util.URL_BAOLIAO plus layout hints and loads it. For a status
        // bar height of 24 in an activity named with "BottomNavi", the query becomes
        // ?height=48,24&isBack=2&fontSize=18; any other activity gets isBack=1. currentPageUrl is
        // set first, so the host check passes even before the first history callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);
                String mUrl = Util.URL_BAOLIAO;
                if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                    mUrl = mUrl + "?height=48," + getStatusBarHeight() + "&isBack=2";
                } else {
                    mUrl = mUrl + "?height=48," + getStatusBarHeight() + "&isBack=1";
                }
                mUrl = mUrl + "&fontSize=18";
                TMLog.i(TAG, "url = " + mUrl);
                currentPageUrl = mUrl;
                mWebView.loadUrl(mUrl);
            }
        });

        initFullScreen();
    }

    /**
     * Requests hardware acceleration for the whole window on Honeycomb and later; any exception
     * from parsing the SDK string or setting the flags is swallowed, leaving the window as it was.
     */
    private void initHardwareAccelerate() {
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The extension is non-null only when the library's own engine is active, so on the system
     * fallback these video parameters are silently skipped.
     */
    private void initFullScreen() {
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }
    }

    private void initSetting(WebView mTestCase1WebView) {
        mTestCase1WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mTestCase1WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mTestCase1WebView.getSettings().setUseWideViewPort(true);
        mTestCase1WebView.getSettings().setLoadWithOverviewMode(true);

        mTestCase1WebView.getSettings().setDomStorageEnabled(true);
        mTestCase1WebView.getSettings().setUseWideViewPort(true);

        String vString = this.getContext().getCacheDir().getAbsolutePath();
        mTestCase1WebView.getSettings().setAppCachePath(vString);
        mTestCase1WebView.getSettings().setAllowFileAccess(true);
        mTestCase1WebView.getSettings().setAppCacheEnabled(true);

        mTestCase1WebView.getSettings().supportMultipleWindows();

        mTestCase1WebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 25);

        mTestCase1WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mTestCase1WebView.getSettings().setSavePassword(true);
        mTestCase1WebView.getSettings().setAppCacheEnabled(true);

        mTestCase1WebView.getSettings().setSaveFormData(true);
        mTestCase1WebView.getSettings().setDomStorageEnabled(true);
        mTestCase1WebView.getSettings().setDatabaseEnabled(true);

        //滚动条 ---- 美观
        mTestCase1WebView.setHorizontalScrollBarEnabled(false);
        mTestCase1WebView.setVerticalScrollBarEnabled(false);

        mTestCase1WebView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * All three pickers use request code 100, so the result is matched to whichever upload
     * callback is pending, with the single-file one checked first. A result with no pending
     * callback only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if(mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On RESULT_OK, a returned Intent supplies the picked Uri, or null if it has none; no Intent
     * falls back to imageUri. Any other result code sends null. The WebView needs a value, even
     * null, on every path, or the page keeps waiting for that upload.
     */
    private void chooseBelow(int resultCode,Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 这里是针对从文件中选图片的
                Uri uri = data.getData();
                if (uri != null) {
                    mUploadCallbackBelow.onReceiveValue(uri);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * A media-scan broadcast for imageUri lets newly written files show up in galleries; the
     * existing comment notes that extra broadcasts are harmless.
     */
    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）也没有关系，只是唤醒系统刷新媒体文件
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same flow as chooseBelow but wraps the single Uri in a one-element array, and sends null
     * instead of an array holding a null imageUri.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] uris = new Uri[1];
                    uris[0] = uri;
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(imageUri != null ? new Uri[]{imageUri} : null);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Opens a chooser over apps that can return an openable image; the result returns through
     * onActivityResult with code 100.
     */
    private void takePhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), 100);
    }

    private void takeVideo() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        startActivityForResult(Intent.createChooser(i, "视频选择"), 100);
    }

    private void takeShowFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(i, "文件选择"), 100);
    }

    /**
     * Handles a message from the page only while currentPageUrl is on the Util.URL_BAOLIAO host
     * per TMWebFragment.isLoadUrlHost, so other sites loaded in this view cannot drive Function.
     * The flag tells Function whether the host is a bottom-navigation activity, and empty messages
     * are only logged.
     */
    @Override
    public void onPostMessage(String answerData) {
        if (!TMWebFragment.isLoadUrlHost(Util.URL_BAOLIAO, currentPageUrl)) return;
        if (!TextUtils.isEmpty(answerData)) {
            boolean BottomNavi = false;
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                BottomNavi = true;
            }
            new Function(getContext(), this, BottomNavi, mTitle).excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    /**
     * Also safe before initView has run, since a null WebView simply returns false.
     */
    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        boolean res;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Creates the bridge on first use and reuses it afterwards, so onCreate (listener
     * registration), initView (JS binding) and onDestroy (listener removal) all act on the same
     * instance.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * Copies the "title" argument into Function's static mTitle, which every Function instance
     * shares; a missing argument leaves the previous value in place.
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tilte = bundle.getString("title", "");
            Log.i(TAG, "setTitle tilte = " + tilte);
            Function.mTitle = tilte;
        }
    }

    /**
     * The page reports its navigation depth: level 1 counts as the root and shows the tab bar,
     * while any other level, including 0, hides it.
     */
    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));

        if (getActivity() instanceof TablayoutChange) {
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }
    }

    @Override
    public void startLoadingAnimated() {
    }

    @Override
    public void stopLoadingAnimated() {
    }

    /**
     * Runs before onCreateView, so the bridge listener exists before any page can post. mTitle
     * starts from the "title" argument, and a "title" field in the JSON "param" argument overrides
     * it; a non-object JSON value there would make Gson throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebInterface().setListeners(this);
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("title")) {
                mTitle = jsonObject.get("title").getAsString();
            }
        }
    }

    /**
     * Undoes the registrations made in onCreate, onCreateView and onResume, and removes mWebView
     * from WebViewPool.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart getActivity() = " + getActivity());
    }


    /**
     * Pushes the stored user into the page only while it shows the Util.URL_BAOLIAO host, passing
     * whether this fragment started the login; that flag is then cleared so a later login is not
     * treated as requested here.
     */
    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(Util.URL_BAOLIAO, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView, tmUser, isGotoLogin());
        }
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    /**
     * Unlike onLogin, the logout callback reaches the page whatever host it is showing.
     */
    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
    }

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Delivers a scan result only when its timestamp matches the one recorded when this fragment
     * asked for a scan, so results meant for other screens are ignored. Resetting the stored time
     * to 0 stops a repeated event from being delivered twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent){
        Log.e(TAG , "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if(qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView,qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }

}
