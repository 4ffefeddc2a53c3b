/*
 * Scans a QR code and acts on its content. Promotion codes are packed with device and app details,
 * encrypted and posted to the server; any other content is shown either as plain text or, when it
 * contains "http" and its host passes a server-supplied whitelist, in an embedded web view.
 * onCreate starts the config fetch and asks for permissions before launching the scanner, and the
 * result returns through onActivityResult. initWeb acts only once both the config has arrived and
 * a non-promotion scan is stored, so whichever finishes second shows it. The same whitelist gates
 * the post-login reload and the user data given to page scripts.
 */
package com.pelnelix.ventures.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.qrcode.network.Api;
import com.pelnelix.ventures.qrcode.pojo.QAContentResp;
import com.pelnelix.ventures.qrcode.utils.CommonUtils;
import com.pelnelix.ventures.qrcode.utils.NavigateUtils;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QRActivity extends AppCompatActivity {
    private String[] permissiont = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
    private ViewGroup webContainer;
    /**
     * Holds the permission, config and device-save subscriptions so onDestroy can cancel them
     * together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private TextView tvTitle;
    private TextView tvContent;
    /**
     * Last non-promotion scan result, kept so the config callback can show it if the scan finished
     * first; while null, initWeb returns early.
     */
    private String mContentRes;
    //推广二维码内容前缀
    private static final String startString = "Promotion";
    /**
     * Whitelist states matter in isWhite: null (config failed or missing) rejects every URL, empty
     * allows every URL, non-empty allows only listed hosts and their subdomains.
     */
    private List<String> mWhiteList = new ArrayList<>();
    /**
     * Set by both config callbacks, success or failure, so initWeb knows the whitelist state is
     * final.
     */
    private boolean mConfigLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TmDevkit.init(this);
        setContentView(R.layout.qr_activity_qr);
        initToolBar();
        webContainer = findViewById(R.id.container);
        tvContent = findViewById(R.id.tv_content);
        getConfig();
        RxPermissions rxPermissions = new RxPermissions(QRActivity.this);
        // The single Boolean is true only when all three requested permissions are granted; only
        // then is the scanner started, otherwise a toast asks the user to enable them and the
        // activity stays open.
        Disposable d = rxPermissions.request(permissiont[0], permissiont[1], permissiont[2])
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        new IntentIntegrator(QRActivity.this)
                                .setOrientationLocked(true)
                                .setCaptureActivity(QRScannerActivity.class)
                                .initiateScan();
                    } else {
                        Toast.makeText(QRActivity.this, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                    }
                });
        disposable.add(d);

        // Removed again in onDestroy so the listener does not outlive this activity.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(this);

    }

    private void initToolBar() {
        TMStatusBarUtil.translucentStatusBar(this, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView imvBack = findViewById(R.id.back);
        imvBack.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.dc_title_tv);

        // Color.parseColor throws on a malformed string; catching it leaves the default title and
        // back-button colors.
        try {
            String colorStr = TMSharedPUtil.getTMTitleTextColor(getApplicationContext());
            if (colorStr != null) {
                int color = Color.parseColor(colorStr);
                tvTitle.setTextColor(color);
                imvBack.setTextColor(color);
                Drawable drawable = getResources().getDrawable(R.mipmap.qr_back_img);
                drawable.setTint(color);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                imvBack.setCompoundDrawablePadding(CommonUtils.dp2px(this, 2F));
                imvBack.setCompoundDrawables(drawable, null, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //拉伸状态栏功能实现
        View toolbar = findViewById(R.id.toolbar);
        // The toolbar grows by the status bar height and is padded down by it, so its content sits
        // below the translucent status bar; e.g. 48px toolbar plus 24px bar gives 72px with
        // content in the lower 48px.
        int statusHeight = (int) CommonUtils.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusHeight;
        toolbar.setPadding(0, statusHeight, 0, 0);
        toolbar.setLayoutParams(layoutParams);

        // A stored bitmap takes priority; the theme color is used only when there is no bitmap and
        // the color string is non-empty.
        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(this);
        if (bitmap != null) {
            toolbar.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            String color = TMSharedPUtil.getTMThemeColor(this);
            if (!TextUtils.isEmpty(color)) {
                int themeColor = Color.parseColor(color);
                toolbar.setBackgroundColor(themeColor);
            }
        }
    }

    private void getConfig() {
        Disposable d = Api.getInstance()
                .service
                .getAppConfig(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfigTResult -> {
                    mConfigLoaded = true;
                    if (appConfigTResult.data == null || appConfigTResult.data.config == null) {
                        // A missing config leaves the whitelist null, so every URL is rejected
                        // while plain text still shows.
                        mWhiteList = null;
                    } else {
                        if (appConfigTResult.data.config.whiteList != null && !appConfigTResult.data.config.whiteList.isEmpty()) {
                            // An empty list from the server stays empty, which isWhite treats as
                            // allowing every host.
                            mWhiteList.addAll(appConfigTResult.data.config.whiteList);
                        }
                    }
                    // Shows content that was scanned before the config arrived; does nothing if no
                    // scan is stored yet.
                    initWeb(mContentRes);
                }, throwable -> {
                    throwable.printStackTrace();
                    // A failed fetch is handled like a missing config, and mConfigLoaded is still
                    // set so text results are not blocked.
                    mWhiteList = null;
                    mConfigLoaded = true;
                    initWeb(mContentRes);
                });

        disposable.add(d);
    }


    @Override
    public void onPause() {
        // Lifecycle events reach the web view only after initWeb has created it.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        // Disposing pending calls keeps their callbacks from touching a destroyed activity.
        disposable.clear();
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan closes the whole activity, since it has nothing to show without a
        // result.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == QRScannerActivity.RESULT_IMAGE) {
            String content = data.getStringExtra("qr_image_result");
            // Promotion codes go to the server; anything else is stored in mContentRes and
            // displayed.
            QAContentResp resp = getNmTrack(content);
            if (resp != null) {
                String jsonString = new Gson().toJson(resp);
                String aesResult = CommonUtils.encrypt(jsonString);
                saveDevice(aesResult);
            } else {
                mContentRes = content;
                initWeb(content);
            }
        } else {
            // Other results are parsed by the zxing integrator; null contents leave the screen
            // unchanged.
            IntentResult resData = IntentIntegrator.parseActivityResult(resultCode, data);
            if (resData.getContents() != null) {
                QAContentResp resp = getNmTrack(resData.getContents());
                if (resp != null) {
                    String jsonString = new Gson().toJson(resp);
                    String aesResult = CommonUtils.encrypt(jsonString);
                    saveDevice(aesResult);
                } else {
                    mContentRes = resData.getContents();
                    initWeb(mContentRes);
                }
            }
        }
    }

    private void saveDevice(String aesResult) {
        Disposable d = Api.getInstance()
                .service
                .saveDevice(aesResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // On success the server message is toasted and the activity closes; on failure
                    // it stays open.
                    Toast.makeText(this, baseResult.msg, Toast.LENGTH_SHORT).show();
                    finish();
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
                });
        disposable.add(d);
    }


    /**
     * Returns non-null only when the text is longer than and starts with "Promotion" and splits on
     * "~" into exactly four parts, e.g. "Promotion~x~Hello~A1" gives message "Hello" and code
     * "A1"; "Promotion~a~b~" splits into three parts because String.split drops trailing empty
     * strings, so it returns null.
     */
    private QAContentResp getNmTrack(String contents) {
        QAContentResp qaContentResp = null;
        if (contents.length() > startString.length()) {
            String s = contents.substring(0, startString.length());
            String[] resultItems = contents.split("~");;
            if (startString.equals(s) && resultItems.length == 4) {
                qaContentResp = new QAContentResp();
                // Time is sent in whole seconds, not milliseconds.
                long times = System.currentTimeMillis() / 1000;
                qaContentResp.setTime(times);
                qaContentResp.setDevice_id(CommonUtils.getDeviceId());
                qaContentResp.setDevice_type("Android");
                qaContentResp.setDevice_system_version(Build.VERSION.RELEASE);
                qaContentResp.setApp_identifier(CommonUtils.getPackageName(this));
                qaContentResp.setApp_name(CommonUtils.getAppName(this));
                qaContentResp.setApp_version(CommonUtils.getVersionName(this));
                qaContentResp.setPromotion_msg(resultItems[2]);
                qaContentResp.setPromotion_code(resultItems[3]);
            }
        }
        return qaContentResp;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view history; only when there is no web view or no earlier page
        // does the activity handle it.
        if (agentWeb == null || !agentWeb.back()) {
            super.onBackPressed();
        }
    }


    /**
     * Created once by initWeb; null means no page has been shown.
     */
    private AgentWeb agentWeb;

    /**
     * Content containing "http" anywhere is treated as a URL; everything else, including an empty
     * string, is shown as text under the result title.
     */
    private void initWeb(String content) {
        if (content == null) {
            return;
        }
        if (!mConfigLoaded) {
            return;
        }

        boolean isText;
        if (TextUtils.isEmpty(content)) {
            isText = true;
        } else {
            if (content.contains("http") || content.contains("https")) {
                isText = false;
            } else {
                isText = true;
            }
        }
        if (isText) {
            tvTitle.setText(R.string.qr_title_res);
            tvContent.setText(content);
        } else {
            // The web view is built once, so the whitelist check and page load here happen only
            // for the first URL; later URL content leaves the current page in place.
            if (agentWeb == null) {
                if (!isWhite(content)) {
                    tvTitle.setText(R.string.qr_title_res);
                    tvContent.setText("暂不支持");
                    return;
                }
                // Uses mWebViewClient so page start, page finish and history updates reach this
                // activity.
                agentWeb = AgentWeb.with(this)
                        .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1))
                        .useDefaultIndicator()
                        .setWebViewClient(mWebViewClient)
                        .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                        .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                        .interceptUnkownUrl()
                        .createAgentWeb()
                        .ready()
                        .go(content);
                // Fits the page to the screen width, allows pinch zoom without on-screen buttons
                // and pins text scaling at 100%.
                WebSettings webSettings = agentWeb.getAgentWebSettings().getWebSettings();
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setTextZoom(100);
                // Page scripts reach AndroidInterface through the global name "tmObj".
                agentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(QRActivity.this));
            }
        }
    }



    /**
     * Matches the lowercased URL host against each entry exactly or as a subdomain: entry
     * "example.com" accepts "example.com" and "m.example.com" but not "badexample.com", because
     * the suffix must start with a dot.
     */
    private boolean isWhite(String url){
        if (mWhiteList == null || url == null){
            return false;
        }
        if (mWhiteList.isEmpty()){
            return true;
        }

        // A string without a scheme, such as "example.com/a", parses with no host and is rejected.
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)){
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String w : mWhiteList){
            String entryHost = hostOf(w);
            if (TextUtils.isEmpty(entryHost)){
                continue;
            }
            if (host.equals(entryHost) || host.endsWith("." + entryHost)){
                return true;
            }
        }
        return false;
    }

    /**
     * Reduces a whitelist entry to a lowercased host: entries with "://" go through Uri parsing,
     * bare entries are cut at the earliest '/', ':', '?' or '#', e.g. "Example.com:8080/p" becomes
     * "example.com".
     */
    private String hostOf(String entry){
        if (entry == null){
            return null;
        }
        String e = entry.trim();
        if (e.contains("://")){
            e = Uri.parse(e).getHost();
            return e == null ? null : e.toLowerCase(Locale.ROOT);
        }
        int end = e.length();
        for (char c : new char[]{'/', ':', '?', '#'}){
            int i = e.indexOf(c);
            if (i >= 0 && i < end){
                end = i;
            }
        }
        return e.substring(0, end).toLowerCase(Locale.ROOT);
    }



    /**
     * 免登陆委托
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogout() {

        }

        @Override
        public void onLogin() {
            if (agentWeb != null){
                String removeUrl = agentWeb.getWebCreator().getWebView().getUrl();
                if (!TextUtils.isEmpty(removeUrl) && isWhite(removeUrl)){
                    // 设置需要删除历史标识
                    needClearHistory = true;
                    TMUser user = TMSharedPUtil.getTMUser(QRActivity.this);
                    String url = removeUrl.replace("/undefined", "/" + user.getMember_id());
                    if (url.contains("?")){
                        url = url + "&fc_token=" + user.getToken();
                    }else {
                        url = url + "?fc_token=" + user.getToken();
                    }
                    agentWeb.getUrlLoader().loadUrl(url);
                }
            }
        }
    };

    /**
     * Set by onLogin and consumed at the next history update.
     */
    private boolean needClearHistory;

    /**
     * Volatile because it is written on the main thread in onPageStarted and read by JavaScript
     * bridge calls, which WebView runs on a background thread.
     */
    private volatile String mCurrentUrl;

    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient(){
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Reset before clearing so only the first history update after the login reload wipes
            // the back stack, leaving the reloaded page as the only entry.
            if (needClearHistory){
                needClearHistory = false;
                // 清除历史
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tracks the page actually loading, so getTMUser checks the current host rather than
            // the first scanned URL.
            mCurrentUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page title replaces the toolbar title only when the page has one.
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)){
                tvTitle.setText(title);
            }
        }
    };


    /**
     * 供网页调用的原生接口，方法加入@JavascriptInterface
     */
    private class AndroidInterface {
        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /**
         * Returns the stored user as JSON only while the current page passes isWhite; otherwise,
         * or with no stored user, it returns an empty string.
         */
        @JavascriptInterface
        public String getTMUser(){
            String userJsonStr = "";
            if (context != null && isWhite(mCurrentUrl)){
                TMUser tmUser = TMSharedPUtil.getTMUser(context);
                if (tmUser != null){
                    Gson gson = new Gson();
                    userJsonStr = gson.toJson(tmUser);
                }
            }
            return userJsonStr;
        }

        @JavascriptInterface
        public void goToLogin(){
            if (context != null){
                // The login screen is reached by an implicit intent whose action is built from
                // this app's package name.
                String action = context.getPackageName()+".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void imagesDetailCallback(int Id, int img_type){
            // An id of 0 is rejected with a toast instead of opening the detail screen.
            if (Id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                if (context != null){
                    NavigateUtils.navigate2Pic(context, Id, img_type);
                }
            }
        }

        @JavascriptInterface
        public void videoDetailCallback(int Id){
            if (Id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                if (context != null){
                    NavigateUtils.navigate2Video(context, Id);
                }
            }
        }

        /**
         * This and the next two callbacks only log the payload they receive.
         */
        @JavascriptInterface
        public void informationCallback(String json){
            Log.e("TAGTAG", json);
        }

        @JavascriptInterface
        public void outlinkCallback(String json){
            Log.e("TAGTAG", json);
        }

        @JavascriptInterface
        public void livenewsCallback(String json){
            Log.e("TAGTAG", json);
        }
    }


}
