/*
 * Embeds a Cordova page in an X5 WebView inside a fragment, taking load_url and config_xml from
 * its arguments. onCreate reads them, builds and configures the view, and wraps it in the engine
 * that makeWebViewEngine returns. onViewCreated then clears the engine's cache and history and
 * loads the start URL. The navigation client sends a fixed set of app schemes to the system, loads
 * everything else in place, and records each page start in currentPageUrl. The tmAndroidInf bridge
 * methods act only when isLoadUrlHost finds currentPageUrl on loadUrl's host, and an EventBus
 * subscriber sets canScroll for the touch listener.
 */
package com.pelnelix.ventures.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.apache.cordova.engine.x5engine.X5WebViewClient;
import org.apache.cordova.engine.x5engine.X5WebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TMWebFragment extends CordovaFragment implements TMThemeManager.OnThemeChangeListener, View.OnClickListener {

    private X5WebView x5WebView;
    private X5WebViewEngine x5WebViewEngine;
    private String loadUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the bridge methods that
     * read it may run on another thread.
     */
    private volatile String currentPageUrl;
    private String configXmlName;


    /**
     * Expects load_url and config_xml string entries in args; both are read in onCreate.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new TMWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Guarded because onViewCreated registers too, and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TMThemeManager.registerThemeChangeListener(this);

        // The arguments are read before super.onCreate, so configXmlName, which getConfigXml
        // returns, is already set when the base class runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            configXmlName = bundle.getString("config_xml");
        }


        super.onCreate(savedInstanceState);

        LOG.setLogLevel(LOG.DEBUG);

        x5WebView = new X5WebView(getActivity());
        initSetting();

        // Built after super.onCreate and returned by makeWebViewEngine, so the engine is null
        // until this line runs.
        x5WebViewEngine = new X5WebViewEngine(x5WebView, preferences);

        x5WebView.setWebViewClient(new X5WebViewClient(x5WebViewEngine) {

            // 第三方应用的链接交给系统打开，其余在当前页面加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A null URL returns false and leaves the navigation to the WebView. A listed
                // scheme, such as tel:, becomes an ACTION_VIEW intent and returns true; if
                // starting that intent throws, for example when no app handles it, the catch also
                // returns true and the navigation is dropped. Any other URL, such as an https
                // page, loads in this view and returns true.
                boolean flag = true;
                if (url == null) {
                    flag = false;
                } else {
                    try {
                        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")
                                || url.startsWith("dianping://") || url.startsWith("tbopen://") || url.startsWith("openapp.jdmobile://") || url.startsWith("tmast://") || url.startsWith("pinduoduo://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return flag;
                        }
                    } catch (Exception e) {
                        return flag;
                    }
                    webView.loadUrl(url);
                }
                return flag;
            }


            //页面开始加载
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Each page start updates the URL that the bridge methods check against loadUrl's
                // host.
                currentPageUrl = url;
            }

            //页面加载完毕
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }


            //加载失败回调
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Logs the error code, description and failing URL, then resumes the WebView; the
                // base handler is not called.
                Log.i(CordovaFragment.TAG, "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
                x5WebView.onResume();
                return;
            }
        });

        // 触摸时根据 canScroll 决定是否禁止父容器拦截事件，避免与父容器的手势冲突；不消耗事件
        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handled as in the activity: moves, releases and cancels pass canScroll to the
                // parent, ACTION_DOWN is left alone, and returning false keeps the event for the
                // WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                }
                return false;
            }
        });

        //全屏配置
        initFullScreen();


    }

    // 是否禁止父容器拦截事件
    private boolean canScroll;

    /**
     * Must run after x5WebView is built and before the engine wraps it, and it relies on
     * getActivity(), which is available in onCreate. It registers this fragment as tmAndroidInf
     * for page script.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSetting() {
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setTextZoom(100);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setAllowContentAccess(true);
        webSetting.setDomStorageEnabled(true);  //设置适应Html5的一些方法
        webSetting.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        // 32 * 1024 * 1024 = 33,554,432 bytes, which is 32 MiB.
        webSetting.setAppCacheMaxSize(32 * 1024 * 1024);

        webSetting.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        // Unlike the activity's LOAD_DEFAULT, every load here bypasses the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //支持缩放 缩放比例控制
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        // Together with built-in zoom above, pinch zoom works while no on-screen zoom buttons
        // appear.
        webSetting.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //其他细节操作
        x5WebView.setBackgroundColor(Color.argb(1, 0, 0, 0)); //设置背景色为透明;
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 兼容模式处理混合内容
        }
        x5WebView.requestFocus(View.FOCUS_DOWN); //触摸焦点起作用
        x5WebView.addJavascriptInterface(this, "tmAndroidInf");
    }

    /**
     * Whether page stands on the host of loadUrl, the page that the screen opened. Host match is
     * case-insensitive; false when either URL is empty or loadUrl has no host.
     */
    public static boolean isLoadUrlHost(String loadUrl, String page) {
        // Example: the hosts Shop.Test and shop.test match, giving true. A page such as
        // about:blank has a null host, and equalsIgnoreCase(null) gives false. A loadUrl with no
        // host returns false before any comparison.
        if (TextUtils.isEmpty(loadUrl) || TextUtils.isEmpty(page)) {
            return false;
        }
        String host = Uri.parse(loadUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(page).getHost());
    }

    @JavascriptInterface
    public String getTMUser() {
        String result = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        // The user JSON is returned only while the current page is on loadUrl's host. Otherwise,
        // or when no user is stored, the result is "".
        if (tmUser != null && isLoadUrlHost(loadUrl, currentPageUrl)) {
            Gson gson = new Gson();
            result = gson.toJson(tmUser);
        }
        return result;
    }

    @JavascriptInterface
    public void goFragment(String arg, String title) {

        // The target activity is looked up by name at run time; if the class is absent, the stack
        // trace is printed and nothing starts. Otherwise, and only for a page on loadUrl's host,
        // it opens with model_name set to title, type set to 1 and url set to arg.
        Class<?> cls = null;
        try {
            cls = Class.forName("com.quavovik.tm_own_find.view.FindThreeFragmentActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cls != null && isLoadUrlHost(loadUrl, currentPageUrl)) {
            Intent intent = new Intent(getActivity(), cls);
            Bundle bundle = new Bundle();
            bundle.putString("model_name", title);
            bundle.putInt("type", 1);
            bundle.putString("url", arg);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void pageFinish() {
        // Finishes the hosting activity, and with it this fragment, only when the current page is
        // on loadUrl's host.
        if (isLoadUrlHost(loadUrl, currentPageUrl)) {
            getActivity().finish();
        }
    }


    @JavascriptInterface
    public void hideTitle() {
        // Bridge calls may arrive off the main thread, so the title change is posted through
        // runOnUiThread. It requires the activity to implement TitleChange and the page to be on
        // loadUrl's host.
        if (getActivity() instanceof TitleChange && isLoadUrlHost(loadUrl, currentPageUrl)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TitleChange) getActivity()).hideTitle();
                }
            });
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On the first view, onCreate has already registered both listeners, so this block is
        // skipped. After onDestroyView removes them, a recreated view adds both again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            TMThemeManager.registerThemeChangeListener(this);
        }
        if (!TextUtils.isEmpty(loadUrl)) {
            // Setting currentPageUrl before loading lets bridge calls pass the host check before
            // onPageStarted reports the first page.
            currentPageUrl = loadUrl;
            // The same WebView outlives each fragment view, so clearing its cache and history
            // keeps back navigation from reaching pages seen in an earlier view.
            x5WebViewEngine.clearCache();
            x5WebViewEngine.clearHistory();
            x5WebViewEngine.loadUrl(loadUrl, false);
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        return x5WebViewEngine;
    }

    @Override
    protected String getConfigXml() {
        return configXmlName;
    }


    @Override
    public void onDestroy() {
        // Runs after onDestroyView, so any custom view is already hidden. about:blank stops the
        // page before destroy releases the view.
        x5WebView.loadUrl("about:blank");
        x5WebView.destroy();
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
        // Guarded because onDestroyView has normally unregistered already.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides a showing custom view, such as fullscreen video, before the view goes away. It
        // then drops both listeners until onViewCreated restores them.
        CordovaWebView cordovaWebView = x5WebViewEngine.getCordovaWebView();
        if (cordovaWebView != null && cordovaWebView.isCustomViewShowing()) {
            cordovaWebView.hideCustomView();
        }
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TMThemeManager.unregisterThemeChangeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interceptTouch(TMInterceptTouchEvent tmInterceptTouchEvent) {
        // 禁止父容器事件拦截，用于解决手势冲突
        Gson gson = new Gson();
        // Reads the interceptTouch boolean from the event's JSON data on the main thread, where
        // the touch listener also reads canScroll.
        JsonObject jsonObject = gson.fromJson(tmInterceptTouchEvent.data, JsonObject.class);
        canScroll = jsonObject.get("interceptTouch").getAsBoolean();
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    /**
     * Empty hook that a subclass can override; onThemeChanged calls it on each theme change.
     */
    protected void initTheme() {
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause. Unlike the activity, resume here does not reapply the theme.
        x5WebView.resumeTimers();
        x5WebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        x5WebView.onPause();
        x5WebView.pauseTimers();
    }

    /**
     * Sends the video parameters only when the X5 extension is present; with a null extension
     * nothing is sent.
     */
    private void initFullScreen() {
        if (x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);//true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);//false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);//1：以页面内开始，2：以全屏开始
            x5WebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
        }
    }


}
