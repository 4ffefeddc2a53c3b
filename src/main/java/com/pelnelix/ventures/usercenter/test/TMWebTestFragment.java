/*
 * Hosts a Cordova page in an X5 WebView inside a support fragment, loading the URL and the config
 * file named in its arguments. onCreate builds and configures the WebView, wraps it in the X5
 * engine that makeWebViewEngine hands to Cordova, and exposes the fragment to page scripts as
 * tmAndroidInf. The bridge methods act only when TMWebFragment.isLoadUrlHost accepts the starting
 * URL together with the page URL last recorded by onPageStarted or onViewCreated. An EventBus
 * event decides whether the parent view may take over drag gestures, and the lifecycle callbacks
 * pause, resume and destroy the WebView and drop the listeners.
 */
package com.pelnelix.ventures.usercenter.test;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import org.apache.cordova.CordovaFragment;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.apache.cordova.engine.x5engine.X5WebViewClient;
import org.apache.cordova.engine.x5engine.X5WebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基于X5 WebView的Cordova页面，没有坐标变换等功能
 */
public class TMWebTestFragment extends CordovaFragment
        implements TMThemeManager.OnThemeChangeListener, View.OnClickListener {
    /**
     * Built in onCreate and used by every later callback, so the methods below assume onCreate has
     * run.
     */
    private X5WebView x5WebView;
    private X5WebViewEngine x5WebViewEngine;
    private String loadUrl;
    /**
     * volatile because WebView client callbacks write it while JavaScript bridge methods, which
     * run off the UI thread, read it.
     */
    private volatile String currentPageUrl;
    private String configXmlName;
    /**
     * Set only by interceptTouch; when true, the touch listener asks the parent not to intercept,
     * so drag gestures stay with the page.
     */
    private boolean canScroll; //是否可以滑动

    /**
     * The bundle should carry "load_url" and "config_xml"; both fields stay null if no arguments
     * are set.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment tmWebFragment = new TMWebTestFragment();
        tmWebFragment.setArguments(bundle);
        return tmWebFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The isRegistered guard keeps EventBus from rejecting a second registration, since
        // onViewCreated may register as well.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TMThemeManager.registerThemeChangeListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            configXmlName = bundle.getString("config_xml");
        }
        super.onCreate(savedInstanceState);
        LOG.setLogLevel(LOG.DEBUG);
        x5WebView = new X5WebView(getActivity());
        initSetting();//初始化

        // makeWebViewEngine returns this field, so the engine must exist before Cordova asks for
        // it.
        x5WebViewEngine = new X5WebViewEngine(x5WebView, preferences);
        x5WebView.setWebViewClient(new X5WebViewClient(x5WebViewEngine) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Any URL not starting with "http" (http and https both pass) is handed to the
                // system; a "tel:" link becomes an ACTION_VIEW intent and returns true so the
                // WebView skips it, while an https link returns false and loads normally.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getContext().startActivity(intent);
                    } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        e.printStackTrace();
                        Toast.makeText(getContext(), "需要下载客户端收看", Toast.LENGTH_LONG)
                                .show();
                    }
                    return true;
                }
                return false;
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Recording the URL here ties the host check in the bridge methods to the page
                // that is currently loading.
                currentPageUrl = url;
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                Log.i(CordovaFragment.TAG, "-MyWebViewClient->onReceivedError()--\n" + " errorCode=" + errorCode + " \n" + "description=" + description + " \n" + "failingUrl=" + failingUrl);
                // Errors are only logged; the page is not reloaded, and the WebView is resumed.
                x5WebView.onResume();//验证
            }
        });

        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN does nothing, so canScroll takes effect from the first move;
                // returning false leaves every event to the WebView's own handling.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        view.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;

                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.getParent().requestDisallowInterceptTouchEvent(canScroll);
                        break;
                }
                return false;
            }
        });

        initFullScreen();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSetting() {
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持js
        webSetting.setDatabaseEnabled(true);//开启数据库
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setTextZoom(100);//设置文字不缩放
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setAllowContentAccess(true);
        webSetting.setDomStorageEnabled(true);
        // The database and app-cache directories sit under the app's private files directory, as
        // "databases" and "cache".
        webSetting.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        webSetting.setAppCacheMaxSize(32 * 1024 * 1024);
        webSetting.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        webSetting.setJavaScriptEnabled(true); //支持js
        webSetting.setUseWideViewPort(true);//设置webview推荐使用的窗口
        webSetting.setLoadWithOverviewMode(true);//设置webview加载的页面的模式
        webSetting.setSupportZoom(true);    //设置webview支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        // Alpha 0x01 makes the background almost, but not fully, transparent.
        x5WebView.setBackgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00));
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        // Mixed-content mode exists only from Lollipop, hence the version guard; the platform
        // WebSettings constant is passed to the X5 settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        x5WebView.requestFocus(View.FOCUS_DOWN);
        // Page scripts reach the @JavascriptInterface methods below as window.tmAndroidInf, for
        // example tmAndroidInf.getTMUser().
        x5WebView.addJavascriptInterface(this, "tmAndroidInf");
    }

    /**
     * Desc:JS获取用户信息(userInfo)
     */
    @JavascriptInterface
    public String getTMUser() {

        // The result is the empty string, never null, when no user is stored or the host check
        // fails.
        String userJsonStr = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null && TMWebFragment.isLoadUrlHost(loadUrl, currentPageUrl)) {
            Gson gson = new Gson();
            userJsonStr = gson.toJson(tmUser);
        }
        return userJsonStr;
    }

    @JavascriptInterface
    public void goFragment(String url, String modelName) {
        Class TTabsActivitys = null;
        try {
            // The target activity is looked up by name at run time; if the class is absent, the
            // exception is printed and nothing is started.
            TTabsActivitys = Class.forName("com.quavovik.tm_own_find.view.FindThreeFragmentActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (TTabsActivitys != null && TMWebFragment.isLoadUrlHost(loadUrl, currentPageUrl)) {
            Intent intent = new Intent(getActivity(), TTabsActivitys);
            Bundle bundle = new Bundle();
            bundle.putString("model_name", modelName);
            // type is fixed at 1, while model_name and url come straight from the page.
            bundle.putInt("type", 1);
            bundle.putString("url", url);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void pageFinish() {
        if (TMWebFragment.isLoadUrlHost(loadUrl, currentPageUrl)) {
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    @JavascriptInterface
    public void hideTitle() {
        if (getActivity() instanceof TitleChange && TMWebFragment.isLoadUrlHost(loadUrl, currentPageUrl)) {
            // Bridge calls arrive off the UI thread, so the title change is posted to it; the
            // activity must implement TitleChange.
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
        // After onDestroyView has unregistered both listeners, a recreated view registers them
        // again here; the theme listener is added only when the EventBus registration was missing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            TMThemeManager.registerThemeChangeListener(this);
        }
        if (!TextUtils.isEmpty(loadUrl)) {
            // Setting currentPageUrl before loading lets the host check pass for bridge calls made
            // before onPageStarted fires.
            currentPageUrl = loadUrl;
            // Cache and history are cleared before each load, so the new view starts with an empty
            // back stack.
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
        // Loading about:blank before destroy stops the current page's content; super.onDestroy
        // runs only after the WebView is gone.
        x5WebView.loadUrl("about:blank");
        x5WebView.destroy();
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners go away with the view, so theme changes and touch events are ignored while the
        // fragment has no view.
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TMThemeManager.unregisterThemeChangeListener(this);
    }

    // 是否可以滑动
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void interceptTouch(TMInterceptTouchEvent tmInterceptTouchEvent) {
        Gson gson = new Gson();
        // data must be a JSON object with a boolean "interceptTouch"; for example,
        // {"interceptTouch":true} sets canScroll, so later drags stay with the WebView.
        JsonObject jsonObject = gson.fromJson(tmInterceptTouchEvent.data, JsonObject.class);
        canScroll = jsonObject.get("interceptTouch").getAsBoolean();
    }

    @Override
    public void onThemeChanged() {
        initTheme();
    }

    /**
     * Empty hook called by onThemeChanged; subclasses override it to apply the current theme.
     */
    protected void initTheme() {
    }

    @Override
    public void onClick(View view) {
        // Only forwards the clicked view to AutoTrackerAgent; no navigation happens here.
        AutoTrackerAgent.onViewClick(view);
    }


    @Override
    public void onResume() {
        super.onResume();

        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        x5WebView.resumeTimers(); //需要注意的是如果有多个WebView，必须同时调用多个WebView的onResume/onPause，才能真正将WebView全部恢复或暂停。
        x5WebView.onResume();
    }

    /**
     * 暂停WebView及其计时器
     */
    @Override
    public void onPause() {
        super.onPause();
        x5WebView.onPause();
        x5WebView.pauseTimers();
    }


    private void initFullScreen() {
        // Video parameters are applied only when the X5 extension is available; otherwise the call
        // is skipped.
        if (x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);//true表示标准全屏，false表示X5全屏；不设置默认false，

            data.putBoolean("supportLiteWnd", false);//false：关闭小窗；true：开启小窗；不设置默认true，

            data.putInt("DefaultVideoScreen", 1);//1：以页面内开始播放，2：以全屏开始播放；不设置默认：1

            x5WebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the superclass handling is caught and discarded, so this method never
        // throws.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            }
        } catch (Exception ex) {

        }
    }

}
