/*
 * Hosts a live page in a Tencent X5 WebView. onCreate reads the URL from the H5_URL extra,
 * finishing at once when it is empty, adds token and user_id when a user with a token is stored,
 * sets up the web view and loads the URL. The page can call back through the object registered as
 * "tmObj": getTMUser, goToLogin and miracast act only when TMWebFragment.isLoadUrlHost accepts the
 * launch URL together with currentPageUrl, which the web client keeps updated. livenewsCallback
 * stores the live info that both sharing and the leave event in onDestroy rely on. After a login
 * the activity restarts itself with the stored URL.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.LiveH5Info;
import com.pelbelio.news.mobile.live_xm.pojo.WebUser;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.DeviceIdUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pelbelio.news.mobile.live_xm.util.TencentWebClient;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.xw.dlnaplayer.ui.SearchDialogActivity;

public class LiveH5Activity extends TMActivity implements View.OnClickListener {

    /**
     * Intent extra key for the page URL; a missing or empty value makes onCreate show an error
     * toast and finish.
     */
    public static final String H5_URL = "h5_url";
    private String _h5Url;
    /**
     * Written by the web client on each history update and read by the JavaScript interface
     * methods, which are not called on the main thread; that is also why livenewsCallback posts
     * its view change through runOnUiThread.
     */
    private volatile String currentPageUrl;

    private ImageView _shareView;
    private ImageView star;
    private WebView mWebView;

    private ProgressBar mProgressBar;
    /**
     * Stays null until the page calls livenewsCallback; until then the share button does nothing
     * and onDestroy sends no leave event.
     */
    private LiveH5Info _h5Info;
    private int liveId;
    private String mUUID;
    private FrameLayout titleContainer;
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            VideoUtils.setUser(LiveH5Activity.this);
            // Opening a fresh instance with the same URL and finishing this one makes onCreate run
            // again, so the new login's token and user_id are appended.
            Intent intent = new Intent(LiveH5Activity.this, LiveH5Activity.class);
            intent.putExtra(H5_URL, _h5Url);
            startActivity(intent);
            finish();
        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_h5_activity);
        // The sensor decides the orientation; onConfigurationChanged below hides or restores the
        // title bar to match.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        titleContainer = findViewById(R.id.title_container);
        CommonUtils.initTitleBar(this, titleContainer);

        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);
        _shareView = findViewById(R.id.share);
        ImageView back = findViewById(R.id.back);
        TextView tvClose = findViewById(R.id.tv_close);
        _shareView.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        star = findViewById(R.id.star);
        ImageView imageTitleLogo = findViewById(R.id.image_title_logo);
        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(_shareView);
        CommonUtils.setImageColor(star);
        CommonUtils.setTitleColor(tvClose);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if (config != null && !TextUtils.isEmpty(config.siteHomeLogo) && config.detailShowLogo) {
            Glide.with(this).load(config.siteHomeLogo).into(imageTitleLogo);
            imageTitleLogo.setVisibility(View.VISIBLE);
        } else {
            imageTitleLogo.setVisibility(View.GONE);
        }
        back.setOnClickListener(this);
        // 获取Url
        _h5Url = getIntent().getStringExtra(H5_URL);
        // 判断Url是否为空
        if (TextUtils.isEmpty(_h5Url)) {
            ToastUtil.showToast("参数错误");
            // 结束活动
            finish();
        } else {
            //生成uuid
            mUUID = TrackUtils.createUUID();
            // Falls back to 0 when no "live_id" extra is given; the id is used only for the
            // show-details track event, with the same mUUID later sent on leave.
            liveId = getIntent().getIntExtra("live_id", 0);
            VideoUtils.trackShowDetails(liveId, "直播", mUUID);
            VideoUtils.closeAudio();
            // 判断是否登录
            TMUser tmUser = TMSharedPUtil.getTMUser(this);
            // A token is needed for anything to be appended; see appendParameter for the exact
            // suffix.
            if (tmUser != null && !TextUtils.isEmpty(tmUser.getToken())) {
                _h5Url = appendParameter(tmUser, _h5Url);
            }
            // 初始化配置
            initWebView(LiveH5Activity.this);
            // 初始化全屏视频参数
            initFullScreen();
            // 注册登入登出监听器
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            // 修复webview占满屏幕显示，底部输入法被遮挡问题
            AndroidBug5497Workaround.assistActivity(this);
            // 加载Url
            currentPageUrl = _h5Url;
            // currentPageUrl is set before loading, so a host check made before the first history
            // update already compares against the starting URL.
            mWebView.loadUrl(_h5Url);
        }
    }

    // 初始化WebView配置
    private void initWebView(Context context) {
        WebSettings webSettings = mWebView.getSettings();
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //数据库
        webSettings.setDatabaseEnabled(true);
        //插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置字体默认缩放大小
        webSettings.setTextZoom(100);
        //提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowContentAccess(true);                    // 可访问Content Provider的资源
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(context.getFilesDir().getAbsolutePath() + "/databases");
        webSettings.setAppCacheMaxSize(32 * 1024 * 1024);
        webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/cache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //  设置可以被显示的屏幕控制
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置是否开启缩放模式
        webSettings.setSupportZoom(true);
        //设置背景颜色 透明
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        //禁止file URL访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //禁止file URL访问其他文件
        webSettings.setAllowFileAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(2);// 兼容http与https混合内容
        }
        // The devkit user agent is appended only when TmDevkit is initialised and its value is
        // non-empty; otherwise the web view keeps its default user agent.
        if (TmDevkit.isInit()) {
            if (!TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
                String userAgent = webSettings.getUserAgentString().concat(" agentweb/4.0.2 ").concat(" ")
                        .concat(TmDevkit.getInstance().getUserAgent());
                webSettings.setUserAgentString(userAgent);
            }
        }

        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setWebViewClient(new TencentWebClient(this) {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Each navigation, including in-page history changes, updates the URL that the
                // JavaScript host checks compare with.
                currentPageUrl = url;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                if (Build.VERSION.SDK_INT >= 24) {
                    mProgressBar.setProgress(i, true);
                } else {
                    mProgressBar.setProgress(i);
                }
                // Once progress passes 90 the bar is hidden, and nothing here shows it again for
                // later pages.
                if (i > 90) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

        });

        // 预留js代码处理供给H5调用
        mWebView.addJavascriptInterface(this, "tmObj");//注入js对象
    }

    // 设置X5内核视频全屏参数
    private void initFullScreen() {
        // The video parameters can only be set when the X5 extension is present; with the system
        // web view this step is skipped.
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    // 附加请求的参数token和user_id
    private String appendParameter(TMUser user, String url) {
        // Example: token "abc" and member 42 turn "page" into "page?token=abc&user_id=42", and
        // "page?a=1" into "page?a=1&token=abc&user_id=42". user_id always follows with "&" because
        // token is added first, and it is left out for member 0.
        if (url.contains("?")) {
            url = url + "&token=" + user.getToken();
        } else {
            url = url + "?token=" + user.getToken();
        }
        if (user.getMember_id() != 0) {
            url = url + "&user_id=" + user.getMember_id();
        }
        return url;
    }

    // 移除再次请求时的token和用户user_id
    private String removeParameter(TMUser user, String url) {
        // user_id is removed before token, each with whichever of "?" or "&" matches first.
        // Example: "page?token=abc&user_id=42" loses "&user_id=42", then "?token=abc", which
        // leaves "page".
        if (url.contains("?user_id=" + user.getMember_id())) {
            url = replaceLast(url, "?user_id=" + user.getMember_id(), "");
        } else if (url.contains("&user_id=" + user.getMember_id())) {
            url = replaceLast(url, "&user_id=" + user.getMember_id(), "");
        }
        if (url.contains("?token=" + user.getToken())) {
            url = replaceLast(url, "?token=" + user.getToken(), "");
        } else if (url.contains("&token=" + user.getToken())) {
            url = replaceLast(url, "&token=" + user.getToken(), "");
        }
        return url;
    }

    // 最后一次出现某字符串，替换新的字符串
    private static String replaceLast(String string, String target, String replacement) {
        // Example: replaceLast("a&x&x", "&x", "") finds the last "&x" at index 3 and returns
        // "a&x"; when the target is absent, the string comes back unchanged.
        int pos = string.lastIndexOf(target);
        if (pos > -1) {
            return string.substring(0, pos) + replacement + string.substring(target.length() + pos);
        } else {
            return string;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title bar and sets the window fullscreen; portrait reverses both.
        // Any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//切换为横屏
            //改为横屏时要执行的相关操作
            titleContainer.setVisibility(View.GONE);
            if (getWindow() != null) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//切换为竖屏
            //改为竖屏时要执行的相关操作
            titleContainer.setVisibility(View.VISIBLE);
            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's own history and leaves the activity only when
        // there is nothing to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //暂停webview计时器
    @Override
    public void onPause() {
        mWebView.pauseTimers();
        super.onPause();
    }

    //恢复webview计时器
    @Override
    protected void onResume() {
        mWebView.resumeTimers();
        super.onResume();
    }

    // 销毁当前活动时
    @Override
    protected void onDestroy() {
        // The listener is unregistered even when onCreate finished early without registering it.
        // In that case _h5Info is null, so no leave event is sent.
        mWebView.destroy();
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        if (_h5Info != null) {
            VideoUtils.disDetails(_h5Info.newsId, "直播", mUUID);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int i = view.getId();
        if (i == R.id.back) {
            onBackPressed();
        } else if (i == R.id.share) {
            // Sharing needs the live info from livenewsCallback. For a logged-in member the token
            // and user_id are stripped, and the stripped URL is also stored back into _h5Url.
            if (_h5Info != null && !TextUtils.isEmpty(_h5Url)) {
                TMUser tmUser = TMSharedPUtil.getTMUser(this);
                if (tmUser != null && tmUser.getMember_id() != 0) {
                    _h5Url = removeParameter(tmUser, _h5Url);
                }
                ShareUtil.shareH5Live(this, _h5Info, _h5Url);
            }
        } else if (i == R.id.tv_close) {
            finish();
        }
    }

    @JavascriptInterface
    public String getTMUser() {
        String userJsonStr = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // An empty string, not null, goes back to the page when no user is stored or the host
        // check fails. Otherwise the user's profile fields, token and device id are returned as
        // JSON.
        if (tmUser != null && TMWebFragment.isLoadUrlHost(_h5Url, currentPageUrl)) {
            WebUser webUser = new WebUser();
            webUser.head_pic = tmUser.getHead_pic();
            webUser.member_code = tmUser.getMember_code();
            webUser.member_id = tmUser.getMember_id();
            webUser.member_name = tmUser.getMember_name();
            webUser.member_nickname = tmUser.getMember_nickname();
            webUser.member_real_name = tmUser.getMember_real_name();
            webUser.mobile = tmUser.getMobile();
            webUser.token = tmUser.getToken();
            webUser.device_code = DeviceIdUtils.getDeviceId();
            Gson gson = new Gson();
            userJsonStr = gson.toJson(webUser);
        }
        return userJsonStr;
    }

    @JavascriptInterface
    public void goToLogin() {
        // The login screen is opened through an implicit intent whose action is this app's package
        // name followed by ".usercenter.login".
        if (!TMWebFragment.isLoadUrlHost(_h5Url, currentPageUrl)) {
            return;
        }
        String action = this.getPackageName() + ".usercenter.login";
        Intent intent = new Intent(action);
        startActivity(intent);
    }

    // H5回传直播信息，显示分享按钮
    @JavascriptInterface
    public void livenewsCallback(String json) {
        Log.e("TAGTAG", json);
        // JSON that cannot be parsed gives null and is ignored; a valid payload replaces any
        // earlier info, and the share button is made visible on the main thread.
        LiveH5Info info = JsonUtils.fromJson(json, LiveH5Info.class);
        if (info != null) {
            _h5Info = info;
            runOnUiThread(() -> {
                _shareView.setVisibility(View.VISIBLE);
            });
        }
    }

    @JavascriptInterface
    public void miracast(String json) {
        LiveH5Info info = JsonUtils.fromJson(json, LiveH5Info.class);
        // Casting starts only for a non-empty video URL in the payload and when the host check
        // passes; the search dialog gets the URL and is flagged as a live show.
        if (info != null && !TextUtils.isEmpty(info.url) && TMWebFragment.isLoadUrlHost(_h5Url, currentPageUrl)) {
            Intent intent = new Intent(this, SearchDialogActivity.class);
            intent.putExtra("video_url", info.url);
            intent.putExtra("is_live_show", true);
            startActivity(intent);
        }
    }
}
