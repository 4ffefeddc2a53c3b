/*
 * Shows one web page in an embedded WebView, lets its JavaScript call native code, and passes
 * login, logout and QR-scan results back into the page. The URL and title come from the fragment
 * arguments, either a JSON "param" string or a plain "title". They are read in onCreateView before
 * initView loads the page. Page navigation shows or hides the tab bar through TablayoutChange or
 * EventBus TablayoutEvent posts. All file-chooser requests use request code 100, and
 * onActivityResult hands the picked Uri to whichever pending callback field is set. JavaScript
 * messages are acted on only when TMWebFragment.isLoadUrlHost accepts the first and current URLs,
 * and login callbacks are sent only under the same check.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.example.pengpai.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.util.AndroidBug5497Workaround;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the JavaScript listener so the injected interface can forward page messages here, and
 * the login listener so changes in login state reach the page.
 */
public class TmNewJsFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {
    private static final String TAG = "TmNewJsFragment";
    protected String mTitle = "";
    private String mUrl = "";
    /**
     * Written from doUpdateVisitedHistory and from the load runnable, and read by the host checks
     * in onPostMessage and onLogin. It is set to mUrl just before the first load, so those checks
     * work before any history update.
     */
    private volatile String currentPageUrl;
    private WebView mWebView;

    /**
     * Read by updatePhotos and by the branches of the result handlers that get no data Intent.
     * When it is null, the media scan is skipped and the array callback receives null.
     */
    private Uri imageUri;

    /**
     * 注入到WebView中供Js调用的接口对象
     */
    private AnalyticsWebInterface sWebInterface;
    /**
     * Holds the page's full-screen custom view while the WebView is hidden, and is emptied again
     * on hide.
     */
    private FrameLayout flVideoContainer;
    /**
     * The arguments are read later by initIntent and setTitle. The keys used are "param" (a JSON
     * string) and "title".
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new TmNewJsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_invoke_newjs_new, container, false);
        AndroidBug5497Workaround.assistActivity(getActivity());
        // EventBus rejects a second registration of the same subscriber. The view can be created
        // again while onDestroy has not yet run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run before initView, because initView ends by loading mUrl. If no usable "param" is
        // given, mUrl stays "" and an empty URL is loaded.
        initIntent();
        initView(view);
        setTitle();
        return view;
    }

    /**
     * 初始化Webview载入地址
     */
    private void initIntent() {
        // Parses "param" as a JSON object. For example, urlStr "/news/list" becomes
        // TMServerConfig.BASE_URL + "/news/list", while a value that starts with "http" is kept as
        // it is.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("urlStr")) {
                String urlStr = jsonObject.get("urlStr").getAsString();
                if (urlStr.startsWith("http")) {
                    this.mUrl = urlStr;
                } else {
                    this.mUrl = TMServerConfig.BASE_URL + urlStr;
                }
            }
            if (jsonObject != null && jsonObject.has("title")) {
                this.mTitle = jsonObject.get("title").getAsString();
            }
        }

        // A non-empty plain "title" argument overrides any title taken from the JSON, because this
        // check runs second.
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            this.mTitle = getArguments().get("title").toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
        // That is why they are paired with the fragment's own pause and resume.
        mWebView.resumeTimers();
        /**
         * 处理登录回调
         */
        TMLoginManager.registerLoginChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true only when the WebView consumed the back press by moving back in its
        // history.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    private void initView(View view) {

        Log.i(TAG, "initView getActivity() = " + getActivity());

        // Lets the soft keyboard resize the window instead of covering page inputs, and keeps the
        // keyboard hidden when the page opens.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Both views come from the fragment_web_invoke_newjs_new layout inflated in onCreateView.
        mWebView = (WebView) view.findViewById(R.id.view_web_newjs);
        flVideoContainer = (FrameLayout) view.findViewById(R.id.flVideoContainer);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        initWebSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // 兼容模式：不加载不安全的脚本等混合内容
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /**
         * Js与Native交互
         *
         * 通过注入对象
         */
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        // Handles full-screen video, file-upload requests and title reporting for the page.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Keeps the callback passed with the most recent full-screen view.
            IX5WebChromeClient.CustomViewCallback mCallback;

            // Rotates the screen with fullScreen, hides the WebView and puts the page's video view
            // into the container.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                fullScreen();
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                mCallback = customViewCallback;
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                Log.i("ToVmp", "onHideCustomView");
                fullScreen();
                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            // 上传文件的方法
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            // 上传文件的方法，按接受类型选择视频、图片或文件
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;

                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                    } else {
                        takePhoto();
                    }
                } else {
                    takeShowFile();
                }
                return true;
            }


            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A title containing "404" is only logged, and the page stays as it is.
                if (s.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                WebResourceResponse response = super.shouldInterceptRequest(webView, s);
                Log.i("webview", "load intercept request:" + s);
                if (s != null && s.contains("myfont.ttf")) {
                    String assertPath = "Songti.ttc";
                    try {
                        response = new WebResourceResponse(
                                "application/x-font-ttf",
                                "UTF8",
                                getActivity().getAssets().open(assertPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                if (null == url) return false;
                webView.getSettings().setBlockNetworkImage(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // If no app can open the scheme, startActivity throws. The catch then still
                // returns true, so the WebView does not try to load that URL itself.
                try {
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("wvjbscheme://")
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                /**
                 * 其余地址由当前WebView自行加载，返回true表示应用程序已接管
                 */
                webView.loadUrl(url);
                return true;

            }

            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedError(WebView webview, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webview, webResourceRequest, webResourceError);
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());

            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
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
                super.onPageStarted(webview, url, bitmap);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webview, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webview, url, isReload);
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.getSettings().setBlockNetworkImage(false);
                if(TmNewJsFragment.this.getActivity()!=null) {
                    // Only hosts whose class simple name contains "BottomNavigationActivity" get
                    // tab-bar events. Pages with back history hide the bar at once, and a root
                    // page shows it after a 300 ms delay.
                    if (getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                        final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                        if(webView.canGoBack()) {
                            tablayoutEvent.setHide(true);
                            EventBus.getDefault().post(tablayoutEvent);
                        }else {
                            //延迟300ms后显示TabLayout
                            final Handler handler = new Handler();
                            TmNewJsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            tablayoutEvent.setHide(false);
                                            EventBus.getDefault().post(tablayoutEvent);
                                        }
                                    },300);
                                }
                            });
                        }
                    }

                }

                //字体 加载字体文件
                SharedPreferences spTypeface = webView.getContext().getSharedPreferences("Typeface", Context.MODE_PRIVATE);
                // A stored "Typeface" preference of 2 makes the page inject a style with two font
                // faces that point at a myfont.ttf URL. shouldInterceptRequest then serves that
                // URL from the app's assets.
                if (spTypeface != null && spTypeface.getInt("Typeface", 0) == 2) {
                    webView.loadUrl("javascript:" +
                            "!function(){s=document.createElement('style');" +
                            "s.innerHTML=" +
                            "\"@font-face{font-family:TMFontInitial;" +
                            "src:url('****/fonts/myfont.ttf');}" +
                            "\n" +
                            "@font-face{font-family:TMFontBold;" +
                            "src:url('****/fonts/myfont.ttf');}\";" +
                            "document.getElementsByTagName('head')[0].appendChild(s);}()");
                }
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error stops the load, and no error type is allowed through.
                sslErrorHandler.cancel();  // 证书有误时不继续加载
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Sets currentPageUrl to mUrl before loadUrl, so the host check in onPostMessage accepts
        // messages from the first page.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);
                Log.i(TAG, "url = " + mUrl);
                currentPageUrl = mUrl;
                mWebView.loadUrl(mUrl);
            }
        });
    }

    /**
     * The cache starts as LOAD_NO_CACHE. The page callbacks then switch between no-cache during
     * navigation and cache-else-network once a page has finished.
     */
    private void initWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);        //加载图片
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setTextZoom(100);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);

        // The database and app-cache folders live under the app's internal files directory.
        settings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        // 1024 * 1024 * 32 = 33,554,432 bytes for the app cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 32); //缓存大小是32M
        settings.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        settings.setAppCacheEnabled(true);

        settings.setAllowFileAccess(true);
        settings.setCacheMode(settings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);    //自适应屏幕

        settings.setSupportZoom(true);        //支持缩放
        settings.setBuiltInZoomControls(true);    //设置可以缩放
        settings.setDisplayZoomControls(false);    //隐藏自带的缩放控件

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Alpha 1 out of 255 gives an almost fully transparent black background behind the page.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // File pages may not read other file URLs or cross-origin content, even though general
        // file access is turned on above.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * 全屏、小屏切换
     */
    private void fullScreen() {
        // Toggles by the current orientation rather than a stored flag. Portrait requests
        // landscape, and any other orientation requests portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape swaps in the full-screen window flag and portrait swaps it back out. Other
        // orientation values change nothing.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    // 接受选择文件的回调
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Array callback set by onShowFileChooser. Like mUploadCallbackBelow, it is cleared after one
     * answer.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, intent);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, intent);
            } else
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelled or empty results send null, which ends the pending upload. The field is then reset
     * so the next request starts clean.
     */
    private void chooseBelow(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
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

    //系统图库添加图片
    private void updatePhotos() {
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Only the Intent's single data Uri is read, so the page receives at most one file, wrapped in
     * a one-element array.
     */
    private void chooseAbove(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] uris = new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                Uri[] uris = imageUri != null ? new Uri[]{imageUri} : null;
                mUploadCallbackAboveL.onReceiveValue(uris);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // createChooser lets the user pick which app supplies the image. The result arrives in
        // onActivityResult with code 100.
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

    @Override
    public void onPostMessage(String fun) {
        if (!TMWebFragment.isLoadUrlHost(mUrl, currentPageUrl)) return;
        if (!TextUtils.isEmpty(fun)) {
            boolean BottomNavi;
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")){
                BottomNavi = true;
            }else {
                BottomNavi = false;
            }
            Function function = new Function(getContext(), this, BottomNavi, mTitle);
            function.excute(fun, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        // mWebView can be null here if back is pressed before the view is created.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Creates the interface lazily and then reuses it. onCreate attaches this fragment as its
     * listener before initView injects it under the name "android".
     */
    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }

        return sWebInterface;
    }

    /**
     * Writes the static Function.mTitle, which is shared by all instances, from the plain "title"
     * argument only. It defaults to "" and ignores any title inside the JSON "param".
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String tilte = bundle.getString("title", "");
            Log.i(TAG, "setTitle tilte = " + tilte);
            Function.mTitle = tilte;
        }

    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 注册Js回调监听
         */
        getWebInterface().setListeners(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * 移除监听
         */
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart getActivity() = " + getActivity());
    }

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(mUrl, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView, tmUser, isGotoLogin());
        }
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
    }

    //收到扫码结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        // The timestamp must match the one saved when this fragment started the scan, so other
        // fragments ignore the event. Resetting it to 0L drops repeated events.
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()){
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }
}
