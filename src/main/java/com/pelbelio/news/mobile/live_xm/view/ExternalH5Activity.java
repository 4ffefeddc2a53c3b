/*
 * Shows a web page whose URL arrives in the H5_URL extra inside an AgentWeb view attached to the
 * layout's container. The page can call back into the activity through a JavaScript object named
 * tmObj. A custom WebViewClient copies every history update into currentPageUrl. Both bridge
 * methods compare currentPageUrl with the start URL through TMWebFragment.isLoadUrlHost before
 * returning user data or opening login. AgentWeb is created only when the extra is non-empty, so
 * the lifecycle methods check it for null before forwarding pause, resume and destroy.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AndroidBug5497Workaround;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.WebUser;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.DeviceIdUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tools.TMLoginManager;

public class ExternalH5Activity extends TMActivity {

    public static final String H5_URL = "h5_url";
    private AgentWeb _agentWeb;

    private ImageView _shareView;
    private TextView _tvTitle;
    private String _h5Url;
    /**
     * The WebViewClient writes this on the UI thread, and the JavascriptInterface methods read it
     * on the WebView's separate bridge thread, hence volatile.
     */
    private volatile String currentPageUrl;
    private ImageView star;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_h5_activity);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        View containerView = findViewById(R.id.container);

        _tvTitle = findViewById(R.id.dc_title_tv);

        _shareView = findViewById(R.id.share);

        ImageView back = findViewById(R.id.back);
        TextView tvClose = findViewById(R.id.tv_close);

        _shareView.setOnClickListener(this);
        tvClose.setOnClickListener(v -> finish());
        back.setOnClickListener(v -> finish());
        star = findViewById(R.id.star);

        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(_shareView);
        CommonUtils.setImageColor(star);
        CommonUtils.setTitleColor(_tvTitle);
        CommonUtils.setTitleColor(tvClose);

        _h5Url = getIntent().getStringExtra(H5_URL);
        // A missing or empty URL shows an error toast and closes the screen; _agentWeb then stays
        // null, which onPause, onResume and onDestroy allow for.
        if (TextUtils.isEmpty(_h5Url)) {
            ToastUtil.showToast("参数错误");
            finish();
        } else {

            // Seeded with the start URL so the host check in getTMUser and goToLogin has a value
            // before the first history callback arrives.
            currentPageUrl = _h5Url;
            _agentWeb = AgentWeb.with(this)
                    .setAgentWebParent((ViewGroup) containerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebViewClient(new TmHttpsWebViewClient() {
                        @Override
                        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                            super.doUpdateVisitedHistory(view, url, isReload);
                            // Tracks whatever page the user has navigated to, so the bridge checks
                            // judge the page now shown rather than the first one.
                            currentPageUrl = url;
                        }
                    })
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    //打开其他应用时，弹窗咨询用户是否前往其他应用
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                    .interceptUnkownUrl() //拦截找不到相关页面的Url
                    .createAgentWeb()
                    .ready()
                    .go(_h5Url);

            // Exposes this activity to page scripts as tmObj; the page can call only the methods
            // marked @JavascriptInterface, here getTMUser and goToLogin.
            _agentWeb.getJsInterfaceHolder().addJavaObject("tmObj", this);
            WebSettings webSettings = _agentWeb.getAgentWebSettings().getWebSettings();
            // Wide viewport plus overview mode fits the page to the screen width. Zoom works by
            // gesture with the on-screen buttons hidden, and text zoom fixed at 100 keeps page
            // text from following the system font scale.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setTextZoom(100);

            // Both listener callbacks are empty, so registering has no effect beyond being undone
            // in onDestroy.
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            AndroidBug5497Workaround.assistActivity(this);
        }

    }

    @Override
    public void onBackPressed() {


        // When the start URL contains this path, back closes the screen at once. Otherwise back
        // steps through web history and falls through to the default handling only when AgentWeb
        // reports nothing left to go back to.
        if (_h5Url.contains("/web/fsad/h5.html")) {
            finish();

        } else {
            if (!_agentWeb.back()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        if (_agentWeb != null) {
            _agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (_agentWeb != null) {
            _agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        // 参数错误时未创建 AgentWeb
        if (_agentWeb != null) {
            _agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {

        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * Returns the saved user's profile fields, token and device id as Gson JSON. It returns an
     * empty string when no user is saved or when the current page fails the host check against the
     * start URL.
     */
    @JavascriptInterface
    public String getTMUser() {
        String userJsonStr = "";
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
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
        if (!TMWebFragment.isLoadUrlHost(_h5Url, currentPageUrl)) {
            return;
        }
        // The action is the package name plus ".usercenter.login", so for a package a.b the action
        // is a.b.usercenter.login, and the receiving activity must declare that action.
        String action = getPackageName() + (".usercenter.login");
        Intent intent = new Intent(action);
        startActivity(intent);

    }
}
