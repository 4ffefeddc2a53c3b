/*
 * Hosts a Cordova page in a full-window X5 WebView. The start URL, config file name and argument
 * string come from the launching intent's extras load_url, config_xml and multi_window_arguments.
 * onCreate builds the view, applies its settings, wraps it in the X5WebViewEngine that
 * makeWebViewEngine returns, and then loads the URL. Page script reaches getTMUser and
 * getArguments through the tmAndroidInf bridge. An EventBus subscriber sets canScroll, which the
 * touch listener reads to decide whether the parent may intercept gestures, and lifecycle
 * callbacks pause, resume, reload and tear down the view.
 */
package com.pelnelix.ventures.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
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

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.apache.cordova.engine.x5engine.X5WebViewClient;
import org.apache.cordova.engine.x5engine.X5WebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TMWebActivity extends CordovaActivity implements View.OnClickListener, TMThemeManager.OnThemeChangeListener {

    /**
     * Created in onCreate before the engine, and every later lifecycle method uses it without a
     * null check, so onCreate must have run first.
     */
    private X5WebView x5WebView;
    private String loadUrl;
    private String configXmlName;
    /**
     * The raw multi-window argument string, handed unchanged to page script by getArguments.
     */
    private String arguments;
    /**
     * makeWebViewEngine returns this field as is, so it is null until onCreate assigns it.
     */
    private X5WebViewEngine x5WebViewEngine;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // EventBus registration is what lets interceptTouch receive events, and onDestroy undoes
        // both registrations.
        TMThemeManager.registerThemeChangeListener(this);
        EventBus.getDefault().register(this);
        LOG.setLogLevel(LOG.DEBUG);
        // The view must exist before initSetting configures it and before the engine wraps it. The
        // engine is also built from preferences, which is read only after super.onCreate has run.
        x5WebView = new X5WebView(this);
        initSetting();
        x5WebViewEngine = new X5WebViewEngine(x5WebView, preferences);


        x5WebView.setWebViewClient(new X5WebViewClient(x5WebViewEngine) {
            //页面开始加载
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            //页面加载完毕
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same view and is reported as handled, so links
                // never leave it for another app or browser.
                view.loadUrl(url);
                return true;
            }
        });

        // 触摸时根据 canScroll 决定是否禁止父容器拦截事件，避免与父容器的手势冲突；不消耗事件
        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN is not handled, so the parent's intercept state changes only once a
                // move, release or cancel arrives.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                }
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // reach the page.
                return false;
            }
        });

        // With no extras nothing is loaded and loadUrl stays null, which also makes onRestart skip
        // its reload.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            configXmlName = bundle.getString("config_xml");
            arguments = bundle.getString("multi_window_arguments");
            if (!TextUtils.isEmpty(loadUrl)) {
                loadUrl(loadUrl);
            }
        }

        //全屏配置
        initFullScreen();
    }

    /**
     * Applies the font scale stored by TMSharedPUtil to the shared Configuration on each call.
     * Example: a system fontScale of 1.3 and a stored 1.0 update the configuration to 1.0, and a
     * later call sees equal values and skips the update. A stored 0 leaves the system scale in
     * place.
     */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        float newScale = TMSharedPUtil.getTMFontScale(this);
        if (configuration.fontScale != newScale && newScale != 0) {
            configuration.fontScale = newScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    // 是否禁止父容器拦截事件
    private boolean canScroll;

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
        webSetting.setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        // 32 * 1024 * 1024 = 33,554,432 bytes, that is 32 MiB of application cache under the cache
        // path set next.
        webSetting.setAppCacheMaxSize(32 * 1024 * 1024);

        webSetting.setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //支持缩放
        webSetting.setSupportZoom(true); //支持缩放
        //其他细节操作
        x5WebView.setBackgroundColor(Color.argb(1, 0, 0, 0)); //设置背景色为透明;
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // The literal 2 is the value of
            // android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, the named constant that
            // the fragment uses.
            webSetting.setMixedContentMode(2); // 兼容模式
        }
        x5WebView.requestFocus(View.FOCUS_DOWN); //触摸焦点起作用
        x5WebView.addJavascriptInterface(this, "tmAndroidInf");
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        return x5WebViewEngine;
    }

    @Override
    protected String getConfigXml() {
        return configXmlName;
    }

    /**
     * Serializes the stored user to JSON for page script, and returns an empty string rather than
     * null when no user is stored.
     */
    @JavascriptInterface
    public String getTMUser() {
        String result = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null) {
            Gson gson = new Gson();
            result = gson.toJson(tmUser);
        }
        return result;
    }

    @JavascriptInterface
    public String getArguments() {
        // Turns a null or empty argument string into "", so the script side always gets a string.
        return TextUtils.isEmpty(arguments) ? "" : arguments;
    }


    /**
     * Expects the event data to be a JSON object with a boolean interceptTouch field. For example,
     * {"interceptTouch":true} makes the next move, release or cancel ask the parent not to
     * intercept. Delivery on the main thread keeps this write on the same thread as the touch
     * listener that reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interceptTouch(TMInterceptTouchEvent tmInterceptTouchEvent) {
        // 禁止父容器事件拦截，用于解决手势冲突
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(tmInterceptTouchEvent.data, JsonObject.class);
        canScroll = jsonObject.get("interceptTouch").getAsBoolean();
    }


    @Override
    public void onBackPressed() {
        // Back walks the page history first, and leaves the activity only when there is no earlier
        // page to return to.
        if (x5WebView != null && x5WebView.canGoBack()) {
            x5WebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the theme on every resume, so a change made while the activity was in the
        // background takes effect.
        onThemeChanged();
        // Pairs with onPause, which pauses the view and its timers in the reverse order.
        x5WebView.resumeTimers();
        x5WebView.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the stopped state reloads the start URL, so the page returns to where
        // it began rather than to where the user navigated.
        if (!TextUtils.isEmpty(loadUrl)) {
            x5WebView.loadUrl(loadUrl);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        x5WebView.onPause();
        x5WebView.pauseTimers();
    }


    @Override
    public void onDestroy() {
        // A showing custom view, such as fullscreen video, is hidden before the WebView is blanked
        // and destroyed.
        CordovaWebView cordovaWebView = x5WebViewEngine.getCordovaWebView();
        if (cordovaWebView != null && cordovaWebView.isCustomViewShowing()) {
            cordovaWebView.hideCustomView();
        }
        // Loading about:blank first stops the current page before destroy releases the view.
        x5WebView.loadUrl("about:blank");
        x5WebView.destroy();
        super.onDestroy();
        // The listeners are removed after super.onDestroy, mirroring the registrations made in
        // onCreate.
        TMThemeManager.unregisterThemeChangeListener(this);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Empty here. A subclass can override it, and it runs through onThemeChanged on every theme
     * change and every resume.
     */
    protected void initTheme() {

    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }



    /**
     * Sends the video parameters only when getX5WebViewExtension returns non-null; otherwise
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
