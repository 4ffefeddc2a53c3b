/*
 * Shows a web page inside a fragment and lets the page and the app call each other. initIntent
 * reads a JSON "param" argument for the URL, title, an optional script URL and a navigation flag.
 * initView then sets up the web view, attaches its clients and loads the page, so initIntent must
 * run first. The page sends messages through a JavaScript bridge registered as "android"; they
 * arrive in onPostMessage and are run by Function against this web view. Login, logout and QR
 * results are pushed back to the page the same way. File inputs open a system picker with request
 * code 100, and onActivityResult passes the chosen file to whichever upload callback is waiting.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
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
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.example.pengpai.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two interfaces are how results come back: onCreate registers this fragment with the bridge,
 * and onResume registers it with TMLoginManager.
 */
public class TMFragmentJsInject extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    private static String TAG = "TMFragmentJsInject";

    /**
     * Assigned only in initView. onResume and onPause use it without a null check, so they rely on
     * onCreateView having run first.
     */
    private WebView mWebView;
    private RelativeLayout llRootView;
    /**
     * Holds the full-screen video view while the web view is hidden; it is emptied again in
     * onHideCustomView.
     */
    private FrameLayout flVideoContainer;
    /**
     * Back button in the title bar. onPageFinished and its own click handler show it only while
     * the web view has history to go back to.
     */
    private RelativeLayout back_rl_inject;
    private View header_inject;

    /**
     * Sent to a waiting upload callback when the picker returns OK with no Intent data.
     * updatePhotos also gives it to the media scanner when it is not null.
     */
    private Uri imageUri;
    /**
     * Created once by getWebInterface, so the listener set in onCreate and the object added to the
     * web view in initView are the same instance.
     */
    private AnalyticsWebInterface sWebInterface;

    /**
     * onCreate lets the "param" title win over the plain "title" argument. initIntent, which runs
     * later, does the reverse, so once the view exists a non-empty plain "title" argument wins.
     */
    protected String mTitle = "";
    private String mUrl = "";
    /**
     * When non-empty, onPageFinished injects a script with this URL after every page load.
     */
    private String mJsUrl = "";
    /**
     * Starts as mUrl and then follows each URL committed to history. It is volatile so a read on
     * another thread sees the latest write.
     */
    private volatile String currentPageUrl;
    /**
     * Set to true only when the "tmHideNavgation" value is 1; any other integer gives false.
     */
    private boolean tmHideNavgation; //是否隐藏导航条

    /**
     * At most one of these two is expected to be waiting. Each is set by a file-chooser callback
     * and reset to null once answered, and onActivityResult uses that to pick the handler.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus is registered before the page loads so QREvent can be received. setTitle runs
        // last and copies the plain title argument into Function.
        View view = inflater.inflate(R.layout.fragment_hrzw, container, false);
        // EventBus refuses a second registration of the same subscriber, and the view can be
        // created again while this fragment instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initIntent();
        initView(view);
        setTitle();
        return view;
    }

    private void initIntent() {
        // Example: param {"urlStr":"/a/b","title":"T","tmHideNavgation":1} gives mUrl = BASE_URL +
        // "/a/b", mTitle = "T" and tmHideNavgation = true. A key that is missing leaves its field
        // unchanged.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            //url信息
            Gson gs = new Gson();
            JsonObject jo = gs.fromJson(param, JsonObject.class);
            if (jo != null && jo.has("urlStr")) {
                String urlStr = jo.get("urlStr").getAsString();

                // The prefix "http" matches both http and https. Anything else is added directly
                // after BASE_URL, with no separator inserted.
                if (urlStr.startsWith("http")) {
                    mUrl = urlStr;
                } else {
                    mUrl = TMServerConfig.BASE_URL + urlStr;
                }
            }
            if (jo != null && jo.has("title")) {
                mTitle = jo.get("title").getAsString();
            }
            if (jo != null && jo.has("jsurl")) {
                mJsUrl = jo.get("jsurl").getAsString();
            }
            if (jo != null && jo.has("tmHideNavgation")) {
                tmHideNavgation = jo.get("tmHideNavgation").getAsInt() == 1 ? true : false;
            }
        }
        // Applied after the "param" values, so a non-empty plain "title" argument replaces the
        // title taken from the JSON.
        if (getArguments() != null && getArguments().get("title") != null
                && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page timers are paused in onPause and resumed here, so page scripts stop ticking while
        // the fragment is not in the foreground.
        mWebView.resumeTimers();
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true only when the web view went back one page, so the caller handles back
        // itself when there is no history.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    private void initView(View view) {
        initTitleBar(view);
        // The header stays visible only when the host activity's simple class name contains
        // "BottomNavigationActivity"; in every other host it is hidden.
        if (!(getActivity() == null) && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")){

        }else {
            view.findViewById(R.id.header_inject).setVisibility(View.GONE);
        }

        Log.i(TAG,"initView getActivity() = "+getActivity());
        // Starts with the soft keyboard hidden and resizes the window when the keyboard opens, so
        // page inputs are not covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mWebView = (WebView) view.findViewById(R.id.view_web_hrzw);
        flVideoContainer = (FrameLayout) view.findViewById(R.id.flVideoContainer);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        initSetting();
        TMLog.i("wweb1", System.currentTimeMillis() + "");
        // Page scripts reach the bridge through the global name "android"; its messages come back
        // through onPostMessage.
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {

            IX5WebChromeClient.CustomViewCallback mCallback;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

                // fullScreen only flips the current orientation, so showing and hiding the video
                // each toggle it once: portrait goes to landscape on show and back on hide.
                fullScreen();

                // The video view replaces the web view while it plays; onHideCustomView restores
                // the web view and removes the video from the container.
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);

                mCallback = customViewCallback;

                super.onShowCustomView(view, customViewCallback);
            }


            @Override
            public void onHideCustomView() {
                Log.i("ToVmp", "onHideCustomView");
                //全屏-小窗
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

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The single-value callback always opens the image picker, whatever type the page
                // asked for.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;

                // Example: accept types ["video/mp4"] start takeVideo and ["image/png"] start
                // takePhoto. A single blank type, or two or more types, open the general picker.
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
                // Returning true means the callback will be answered later, from onActivityResult.
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, leaving the web view to handle the navigation itself.
                if (url == null) return false;
                // Network images stay blocked until onPageFinished unblocks them. From the first
                // link followed onward, pages load with caching off.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // These schemes go to the system with ACTION_VIEW. If no app can open one, the
                    // exception is caught and true is still returned, so the web view does not try
                    // to load it.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮箱
                            || url.startsWith("tel:")//电话
                            || url.startsWith("wvjbscheme://")
                    ) {
                        //如果url中是以上的任何链接  启动即可
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                Log.e(TAG, "shouldOverrideUrlLoading = " + url);
                // Every other URL loads in this same web view, and true is returned because the
                // load was started here.
                view.loadUrl(url);
                return true;
            }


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
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription() + "");
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // The history size counts only entries committed before this load. Example: the
                // first page sees 0 and shows the tab bar, while later pages see 1 or more and
                // hide it.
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

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // The URL kept here is what isLoadUrlHost compares with mUrl in onPostMessage and
                // onLogin.
                currentPageUrl = url;
            }


            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                webView.getSettings().setBlockNetworkImage(false);
                // Only under a BottomNavigationActivity host. With history the back button appears
                // and hide=true is posted at once. Without history the back button is hidden and
                // hide=false is posted 300 ms later, using the same event object.
                if (!(getActivity() == null) && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")){
                    TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (webView.canGoBack()) {
                        back_rl_inject.setVisibility(View.VISIBLE);
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    } else {
                        back_rl_inject.setVisibility(View.GONE);
                        Handler mHandler = new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //需要延迟执行的 代码
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
                                    }
                                }, 300); //0.3秒
                            }
                        });

                    }
                }


                if (!TextUtils.isEmpty(mJsUrl)) {
                    String vmpjs = "" +
                            "var newscript = document.createElement(\"script\");" +
                            "newscript.src=\"" + mJsUrl + "\";" +
                            "newscript.onload=function(){" +
                            "xxx();" +
                            "};" +
                            "document.body.appendChild(newscript);";

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + vmpjs);
                            TMLog.i(TAG, "onPageFinished: " + vmpjs);
                        }
                    }, 500);

                }


            }

            // Passes straight to the default handling, which cancels the load as the comment
            // inside says.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时交给默认处理（取消加载）
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });

        // The constant is read from the platform's android.webkit settings and passed to the web
        // view SDK's settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // currentPageUrl is set to mUrl before loading, so bridge messages from the first page
        // pass the host check before history is updated. runOnUiThread runs the code at once when
        // already on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMLog.i(TAG, System.currentTimeMillis() + "");
                currentPageUrl = mUrl;
                mWebView.loadUrl(mUrl);
            }
        });
    }

    /**
     * Colours come from stored strings read through Color.parseColor, which throws on a malformed
     * value. The header background uses the stored bitmap when there is one and the theme colour
     * otherwise.
     */
    private void initTitleBar(View view) {
        header_inject = view.findViewById(R.id.header_inject);
        TMStatusBarUtil.translucentStatusBar(getActivity(), true);

        int themeColor = android.graphics.Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        LinearLayout baseHeaderRL = (LinearLayout) view.findViewById(R.id.base_header_rl_inject);
        if (baseHeaderRL != null) {
            if (TMSharedPUtil.getTMTitleBarColor(getActivity()) != null) {
                Drawable drawable = new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(getActivity()));
                baseHeaderRL.setBackground(drawable);
            } else
                baseHeaderRL.setBackgroundColor(themeColor);
        }

        //设置statusView高度
        try {
            // Makes the spacer as tall as the status bar. The try block lets setup continue if the
            // view or its layout parameters are missing.
            View statusView = view.findViewById(R.id.base_status_ll_inject);
            ViewGroup.LayoutParams ll = statusView.getLayoutParams();
            ll.height = getStatusBarHeightOld();
            statusView.setLayoutParams(ll);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //title
        TextView title = (TextView) view.findViewById(R.id.title_tv_inject);
        if (title != null) {
            title.setTextColor(android.graphics.Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
            // Title priority: the plain "title" argument first, then mTitle, otherwise empty text.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
                title.setText(getArguments().getString("title"));
            } else if (!TextUtils.isEmpty(mTitle)) {
                title.setText(mTitle);
            } else
                title.setText("");
        }


        //返回键
        back_rl_inject = (RelativeLayout) view.findViewById(R.id.back_rl_inject);
        // Each tap goes back one page in the web view and hides the button once no history is
        // left.
        back_rl_inject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (!mWebView.canGoBack()) {
                        back_rl_inject.setVisibility(View.GONE);
                    }
                }
            }
        });

        ImageView back_iv_inject = (ImageView) view.findViewById(R.id.back_iv_inject);
        if (back_iv_inject != null)
            back_iv_inject.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));

        TextView back_tv_inject = (TextView) view.findViewById(R.id.back_tv_inject);
        if (back_tv_inject != null)
            back_tv_inject.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));

    }

    /**
     * Picks the next orientation from the current configuration rather than from whether a video
     * is starting or ending.
     */
    private void fullScreen() {
        //获取当前的屏幕状态，然后切换为横屏或者竖屏显示
            Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.i("ToVmp", "横屏");
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.i("ToVmp", "竖屏");
            }
    }

    /**
     * 监听Configuration改变
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Called only when the host activity handles orientation changes itself rather than being
        // recreated. Landscape turns on full screen and portrait turns it off.
        super.onConfigurationChanged(config);
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                break;
            case Configuration.ORIENTATION_LANDSCAPE: //横屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化WebSettings
     */
    private void initSetting() {
        // Runs before any load in initView, so the first page already has JavaScript, DOM storage
        // and caching on.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);//打开所有插件（前提是提供）
        webSettings.setTextZoom(100);//设置字体大小 默认大小为100%
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        webSettings.setAllowContentAccess(true);


        webSettings.setDomStorageEnabled(true); // 开启DOM
        // 设置数据库路径
        webSettings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        // 1024 * 1024 * 32 = 33,554,432 bytes, i.e. a 32 MB app cache stored under the app's files
        // directory beside the "/databases" path.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 32);
        webSettings.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 设置为自动模式，根据HTTP头信息来自动选择是否要重新验证缓存内容
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);   //缓存


        webSettings.setJavaScriptEnabled(true);  //启用js
        webSettings.setUseWideViewPort(true);      //将图片调整到适合WebView的大小（规定html视口）
        webSettings.setLoadWithOverviewMode(true);    //缩放至屏幕的大小（自适应屏幕大小）
        webSettings.setSupportZoom(true);      //支持缩放(适配到当前屏幕)
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Black at alpha 1 of 255, so the background is almost transparent.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));


        // Pages loaded from file URLs may not read other files or other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Gives the web view focus so page inputs can take keyboard input.
        mWebView.requestFocus(View.FOCUS_DOWN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use request code 100. The single-value callback is checked first. If
        // neither callback is waiting, a toast reading "发生错误" is shown.
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * OK with a URI returns that URI; OK with data but no URI returns null; OK with no data
     * returns imageUri; any other result returns null. The callback is always answered once before
     * being cleared.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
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
     * Does nothing when imageUri is null; otherwise it asks the media scanner to index that file.
     */
    private void updatePhotos() {
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same cases as chooseBelow, but the value is wrapped in a one-element array. With no data and
     * no imageUri, null is sent.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri uriData = data.getData();
                if (uriData != null) {
                    Uri[] results = {uriData};
                    mUploadCallbackAboveL.onReceiveValue(results);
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

    private void takePhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The chosen item comes back through onActivityResult with request code 100.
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


    //webview回调
    @Override
    public void onPostMessage(String answerData) {
        // Messages are dropped unless isLoadUrlHost accepts mUrl and currentPageUrl. A non-empty
        // message is run by a new Function built for this call.
        if (!TMWebFragment.isLoadUrlHost(mUrl, currentPageUrl)) return;
        if (!TextUtils.isEmpty(answerData)) {
            boolean BottomNavi = false;
            // The check uses the shorter "BottomNavi", while the header and tab-bar code use the
            // full activity name.
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")){
                BottomNavi = true;
            }
            Function function = new Function(getContext(), this, BottomNavi,mTitle);
            function.excute(answerData, mWebView);
        }else
            Log.e(TAG,"answerData is null ");
    }


    /**
     * Goes back one page if the web view has history. It returns false otherwise, leaving the back
     * press to the caller.
     */
    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        boolean flag = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        }
        return flag;
    }

    // 暴露js调用的分析接口

    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }


    /**
     * Function.mTitle is a static field, so whichever fragment ran setTitle most recently sets it
     * for every Function. A missing argument gives "".
     */
    public void setTitle() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            String tilte = arguments.getString("title", "");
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

    /**
     * The loading-animation callbacks are accepted from the bridge and do nothing here.
     */
    @Override
    public void startLoadingAnimated() {

    }

    @Override
    public void stopLoadingAnimated() {


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so bridge messages are routed to this fragment from
        // the first page load.
        getWebInterface().setListeners(this);

        if (getArguments() != null && getArguments().get("title") != null
                && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gs = new Gson();
            JsonObject jo = gs.fromJson(param, JsonObject.class);
            if (jo != null && jo.has("title")) {
                mTitle = jo.get("title").getAsString();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate, onCreateView and onResume after handing the web
        // view to the pool's removeWebView.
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
     * 登录、登出回调
     */
    @Override
    public void onLogin() {
        // The stored user is sent to the page only when the host check passes. isGotoLogin is
        // passed along and then reset to false, so it applies to one login only.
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
        // Calls into the page on every logout, without the host check that onLogin uses.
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
     * Runs on the main thread. Only an event whose timestamp equals getQrcodeTime is sent to the
     * page. The stored time is then reset to 0L, so a repeat of the same event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }


}
