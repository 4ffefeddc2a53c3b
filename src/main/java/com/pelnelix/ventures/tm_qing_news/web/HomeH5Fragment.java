/*
 * Hosts a news web page in an AgentWeb view, building its start URL from the stored user's token
 * and member id and the configured area code, and exposes a JavaScript bridge named tmObj to that
 * page. Pages report article metadata through the bridge, and the fragment caches it per page URL
 * in infoHashMap. The back key, star, share and reprint actions read that cache by the WebView's
 * current URL, and updates go to the hosting activity through H5Callback. A login listener reloads
 * the current page with the new member id and clears history. A custom WebViewClient injects an
 * app font, serves it from assets and routes some links to other activities.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.DeviceIdUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.FootprintUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.ShareH5Utils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.OutLink;
import com.pelnelix.ventures.tm_qing_news.pojo.RecordJson;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;
import com.pelnelix.ventures.tm_qing_news.pojo.WebUser;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HomeH5Fragment extends BaseH5Fragment {

    /**
     * Bundle key read in onViewCreated; when true and IS_RECOMMEND is false, the start URL only
     * gets query parameters and no member-id path segment.
     */
    public static final String EXTERNAL = "EXTERNAL";
    /**
     * Bundle key read in onViewCreated; when true the start URL goes through handRecommend, which
     * takes priority over EXTERNAL.
     */
    public static final String IS_RECOMMEND = "is_recommend";

    private Disposables disposables = new Disposables();
    /**
     * Article metadata keyed by the exact WebView URL string, so any change in query order or
     * parameters gives a different key. Entries are added in informationCallback and removed on
     * back navigation or after login.
     */
    private HashMap<String, JSInfo> infoHashMap = new HashMap<>();

    private boolean isExternal;
    private boolean isRecommend;
    /**
     * Start URL after onViewCreated has added user and area parameters. The bridge methods compare
     * it with currentPageUrl through isSameHost, and the dzb link rule checks it.
     */
    private String loadUrl = null;
    private AgentWeb mAgentWeb;

    /**
     * Asked for together once in onViewCreated; recording from the page is refused unless all
     * three were granted.
     */
    private String[] permission = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private boolean permissionIsOk = false;
    private RxPermissions rxPermissions;

    /**
     * Holds the id created by the most recent informationCallback, so it is shared by all pages in
     * the history.
     */
    private String mUUID; // 用于track

    /**
     * Login and logout notifications, registered in onViewCreated and unregistered in both
     * onDestroyView and onDetach.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {

        @Override
        public void onLogin() {
            // 登录之后
            String removeUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
            // Drops the cached metadata of the guest version of the page, because the reloaded URL
            // will differ and the old key would never be matched again.
            infoHashMap.remove(removeUrl);
            if (!TextUtils.isEmpty(removeUrl)) {
                // Sets needClearHistory, so the next history update wipes the stack and back
                // cannot return to the logged-out page.
                String url = handInnerLogin(removeUrl);
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * Becomes true the first time any page reaches 100% progress and is never reset. After that,
     * the dzb rule in shouldOverrideUrlLoading applies to every navigation.
     */
    private boolean isLoadFinish = false;
    /**
     * Written on the UI thread by doUpdateVisitedHistory and read by bridge methods, which WebView
     * calls on its own background thread. Being volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            if (newProgress == 100) {
                isLoadFinish = true;
            }
        }
    };
    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient() {

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            currentPageUrl = url;

            // One-shot flag set by handInnerLogin; clearing here, after the reloaded URL has
            // entered history, leaves only that entry.
            if (needClearHistory) {
                needClearHistory = false;
                webView.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            if (url.contains("/web/fsad/h5.html")) {
                Intent intent = new Intent(getActivity(), AdvertiseH5Activity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injects a style element whose @font-face src points at a URL containing
            // placeholder.ttc, then sets the body font to it. The matching request is answered
            // from local assets by shouldInterceptRequest below.
            view.loadUrl(
                    "javascript:!function(){" +
                            "s=document.createElement('style');" +
                            "s.innerHTML=\"@font-face{font-family:" + FONT_FAMILY + ";src:url('****/fonts/placeholder.ttc');}\";" +
                            "document.getElementsByTagName('head')[0].appendChild(s);" +
                            "document.getElementsByTagName('body')[0].style.fontFamily = \"" + FONT_FAMILY + "\";" +
                            "}()"
            );
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean handled = false;

            if (request != null && isLoadFinish && loadUrl.contains("/application/fcfind/dzb/")) {
                Intent intent = new Intent(getActivity(), OutChainH5Activity.class);
                intent.putExtra("url", request.getUrl().toString());
                intent.putExtra("title", "数字报");
                startActivity(intent);
                handled = true;
            } else {
                handled = super.shouldOverrideUrlLoading(view, request);
            }

            return handled;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            String url = request.getUrl().toString();
            // Any request whose URL contains placeholder.ttc gets the bundled font asset as its
            // response. If opening the asset throws, the response from super is kept.
            if (url != null && url.contains("placeholder.ttc")) {
                try {
                    response = new WebResourceResponse("application/x-font-ttf", "UTF8",
                            getActivity().getAssets().open(APP_FONT_PATH));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
    };
    /**
     * Set in onAttach only when the activity implements H5Callback; while null, every updateJsInfo
     * notification is skipped.
     */
    private H5Callback h5Callback;

    /**
     * Chooses the fragment by the load_url in the bundle. TV radio URLs go to TVH5Fragment, which
     * receives only the URL; any other URL, including a missing one, gets an H5Fragment holding
     * the whole bundle.
     */
    public static BaseH5Fragment newInstance(Bundle bundle) {
        BaseH5Fragment h5Fragment;
        String loadUrl = bundle.getString("load_url");
        if (loadUrl != null && loadUrl.contains("application/tvradio/h5")) {
            h5Fragment = TVH5Fragment.newInstance(loadUrl);
        } else {
            h5Fragment = new H5Fragment();
            h5Fragment.setArguments(bundle);
        }

        return h5Fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_home_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            isExternal = bundle.getBoolean(EXTERNAL, false);
            isRecommend = bundle.getBoolean(IS_RECOMMEND, false);
        }

        rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when all requested permissions are granted, so one denial
        // leaves permissionIsOk false. The subscription is kept so onDetach can dispose it.
        Disposable disposable = rxPermissions.request(permission[0], permission[1], permission[2])
                .subscribe(granted -> {
                    if (granted) {
                        permissionIsOk = true;
                    } else {//未开启权限
                        Toast.makeText(getContext(), "请开启必要的权限", Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);

        TMUser user = TMSharedPUtil.getTMUser(getContext());
        // Example with member 7, token T and area C: an inner URL .../ArticleDetail/5 becomes
        // .../ArticleDetail/5/7?fc_token=T&user_id=7&area_code=C. An external one becomes
        // .../ArticleDetail/5?fc_token=T&user_id=7&area_code=C.
        if (isRecommend) {
            loadUrl = handRecommend(loadUrl, user);
        } else if (!isExternal) {
            loadUrl = handInner(loadUrl, user);
        } else {
            loadUrl = appendParameter(user, loadUrl);
        }

        // Seeding it with the start URL lets the isSameHost checks in the bridge pass before the
        // first history update arrives.
        currentPageUrl = loadUrl;
        ViewGroup vg = view.findViewById(R.id.container);
        // Fills the container view and loads loadUrl with strict security checks. Links to other
        // apps prompt the user, and unknown schemes are intercepted.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(vg, new FrameLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(webChromeClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                // 正常：当能打开的三方来开。 DISALLOW：非法 ASK:询问
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                //拦截 找不到相关页面的Scheme
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(loadUrl);

        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        // 注入userAgent
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            String userAgent = webSettings.getUserAgentString()
                    .concat(" agentweb/4.0.2 ")
                    .concat(" ")
                    .concat(TmDevkit.getInstance().getUserAgent());

            webSettings.setUserAgentString(
                    userAgent
            );
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); //放大缩小
        webSettings.setBuiltInZoomControls(true); //显示放大缩小
        webSettings.setUseWideViewPort(true); //自适应
        webSettings.setDisplayZoomControls(false); //隐藏线性图标
        webSettings.setTextZoom(100);

        // Page scripts reach AndroidInterface as window.tmObj.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));

        // Registered after mAgentWeb exists, because onLogin reads its current URL.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(getActivity());
    }

    /**
     * Shares the page's current title and URL, passing the title again as the description and no
     * thumbnail.
     */
    private void share() {
        String title = mAgentWeb.getWebCreator().getWebView().getTitle();
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        ShareH5Utils.share(this, title, url, null, title);
    }

    /**
     * Asset served for the injected font request in shouldInterceptRequest.
     */
    private static final String APP_FONT_PATH = "Songti.ttc";
    private static final String FONT_FAMILY = "fcFont";

    /**
     * A logged-in user, with a nonzero member id, gets the id as a path segment plus the query
     * parameters from appendParameter. A guest gets /undefined and, on ArticleDetail pages with an
     * area code, area_code as the first query parameter, for example
     * .../ArticleDetail/5/undefined?area_code=C.
     */
    private String handInner(String loadUrl, TMUser user) {
        if (user != null && user.getMember_id() != 0) {
            loadUrl += ("/" + user.getMember_id());
            loadUrl = appendParameter(user, loadUrl);
        } else {
            loadUrl += "/undefined";
            if (!TextUtils.isEmpty(ServerConfig.areaCode) && loadUrl.contains("ArticleDetail")) {
                loadUrl += ("?area_code=" + ServerConfig.areaCode);
            }
        }
        return loadUrl;
    }

    /**
     * Only changes the URL for a logged-in user: a trailing /undefined becomes the member id, then
     * parameters are added. For a guest the URL is returned unchanged.
     */
    private String handRecommend(String loadUrl, TMUser user) {
        if (user != null && user.getMember_id() != 0) {
            if (loadUrl.endsWith("/undefined")) {
                loadUrl = replaceLast(loadUrl, "/undefined", "/" + user.getMember_id());
            }
            loadUrl = appendParameter(user, loadUrl);
        }
        return loadUrl;
    }

    private boolean needClearHistory;

    /**
     * Replaces every /undefined in the URL with the stored member id and adds parameters. The
     * guest URL .../5/undefined?area_code=C with member 7 and token T becomes
     * .../5/7?area_code=C&fc_token=T&user_id=7, and area_code is not added twice.
     */
    private String handInnerLogin(String removeUrl) {
        needClearHistory = true;
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        String url = removeUrl.replace("/undefined", "/" + user.getMember_id());
        url = appendParameter(user, url);
        return url;
    }

    private String handRecommendLogin(String removeUrl) {
        return handInnerLogin(removeUrl);
    }

    /**
     * 拼接参数
     */
    private String appendParameter(TMUser user, String loadUrl) {
        // With a user, an existing fc_token=null placeholder is filled in place; otherwise
        // fc_token is added after ? or &. user_id is then added with &, because by that point the
        // URL already has a query. area_code is added only on ArticleDetail URLs that lack it.
        if (loadUrl == null) return null;

        if (user != null) {
            // 登录 参数
            if (loadUrl.contains("fc_token=null")) {
                loadUrl = loadUrl.replace("fc_token=null", "fc_token=" + user.getToken());
            } else {
                if (loadUrl.contains("?")) {
                    loadUrl += ("&" + "fc_token=" + user.getToken());
                } else {
                    loadUrl += ("?" + "fc_token=" + user.getToken());
                }
            }

            if (user.getMember_id() != 0) {
                loadUrl += "&user_id=" + user.getMember_id();
            }
        }

        // 区县 参数
        if (!TextUtils.isEmpty(ServerConfig.areaCode) && loadUrl.contains("ArticleDetail") && !loadUrl.contains("area_code")) {
            loadUrl += (loadUrl.contains("?") ? "&" : "?") + "area_code=" + ServerConfig.areaCode;
        }

        return loadUrl;
    }

    /**
     * 移除参数
     */
    private String removeParameter(TMUser user, String loadUrl) {
        // Each parameter is removed at its last occurrence, in the reverse of appendParameter's
        // order. For .../5/7?fc_token=T&user_id=7&area_code=C, this takes off &user_id=7, then
        // &area_code=C, then ?fc_token=T, leaving .../5/7. Without a user the URL is returned
        // untouched.
        if (user != null) {

            if (loadUrl.contains("?user_id=" + user.getMember_id())) {
                loadUrl = replaceLast(loadUrl, "?user_id=" + user.getMember_id(), "");
            } else if (loadUrl.contains("&user_id=" + user.getMember_id())) {
                loadUrl = replaceLast(loadUrl, "&user_id=" + user.getMember_id(), "");
            }

            if (loadUrl.contains("?area_code=" + ServerConfig.areaCode)) {
                loadUrl = replaceLast(loadUrl, "?area_code=" + ServerConfig.areaCode, "");
            } else if (loadUrl.contains("&area_code=" + ServerConfig.areaCode)) {
                loadUrl = replaceLast(loadUrl, "&area_code=" + ServerConfig.areaCode, "");
            }


            // Token goes last because it usually carries the leading ?, which stays in place until
            // the later parameters are gone.
            if (loadUrl.contains("?fc_token=" + user.getToken())) {
                loadUrl = replaceLast(loadUrl, "?fc_token=" + user.getToken(), "");
            } else if (loadUrl.contains("&fc_token=" + user.getToken())) {
                loadUrl = replaceLast(loadUrl, "&fc_token=" + user.getToken(), "");
            }
        }
        return loadUrl;
    }

    private boolean isRecordStart = false;

    /**
     * Methods the page calls through window.tmObj. WebView runs them on a background thread, so
     * work that touches the WebView is posted to the UI thread.
     */
    private class AndroidInterface {
        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /**
         * Returns the stored user as WebUser JSON, including token and device id, or an empty
         * string when there is no context or user, or when the current page's host does not match
         * the start URL's.
         */
        @JavascriptInterface
        public String getTMUser() {
            String userJsonStr = "";
            if (context != null && isSameHost(loadUrl, currentPageUrl)) {
                TMUser tmUser = TMSharedPUtil.getTMUser(context);
                if (tmUser != null) {
                    // 转换
                    WebUser user = new WebUser();
                    user.head_pic = tmUser.getHead_pic();
                    user.member_code = tmUser.getMember_code();
                    user.member_id = tmUser.getMember_id();
                    user.member_name = tmUser.getMember_name();
                    user.member_nickname = tmUser.getMember_nickname();
                    user.member_real_name = tmUser.getMember_real_name();
                    user.mobile = tmUser.getMobile();
                    user.token = tmUser.getToken();
                    user.device_code = DeviceIdUtils.getDeviceId();

                    Gson gson = new Gson();
                    userJsonStr = gson.toJson(user);
                }
            }

            return userJsonStr;
        }

        /**
         * Opens the login screen through an implicit intent whose action is built from the package
         * name. After a login, onLogin reloads the page.
         */
        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                String action = context.getPackageName() + ".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        }

        /**
         * An id of 0 is refused with a toast; any other id opens the picture detail screen.
         */
        @JavascriptInterface
        public void imagesDetailCallback(int id, int img_type) {
            if (id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                // 跳转
                if (context != null) {
                    NavigateUtils.navigate2Pic(context, id, img_type);
                }
            }
        }

        /**
         * As with images, id 0 is refused and any other id opens the video detail screen.
         */
        @JavascriptInterface
        public void videoDetailCallback(int id) {
            if (id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                // 跳转到 详情
                if (context != null) {
                    NavigateUtils.navigate2Video(context, id);
                }
            }
        }

        /**
         * Parses the page's article JSON on the UI thread, which WebView access needs. With a
         * callback and valid info, it pushes the info to the activity, records a footprint, starts
         * a new tracking id and stores the info under the current URL. Any exception is printed
         * and dropped.
         */
        @JavascriptInterface
        public void informationCallback(final String json) {
            Log.e("TAGTAG", json);

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    try {
                        WebView wbv = mAgentWeb.getWebCreator().getWebView();
                        JSInfo jsInfo = JsonUtils.fromJson(json, JSInfo.class);

                        if (h5Callback != null && jsInfo != null) {
                            h5Callback.updateJsInfo(jsInfo);
                            FootprintUtils.addNewsFootprint(getStar(), jsInfo.type, getContext(), jsInfo.informationId, jsInfo.title, jsInfo.title);

                            mUUID = TrackUtils.createUUID();
                            Track.showDetail(jsInfo.informationId, mUUID);
                        }

                        String url = wbv.getUrl();
                        putInfo(url, jsInfo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }

        /**
         * Records an external-link footprint from the JSON; unparseable JSON that yields null is
         * ignored.
         */
        @JavascriptInterface
        public void outlinkCallback(final String json) {
            Log.e("TAGTAG", json);

            OutLink info = JsonUtils.fromJson(json, OutLink.class);
            if (info != null) {
                FootprintUtils.addExtUrlFootprint(context, info.informationId, info.appId, info.url);
            }
        }

        @JavascriptInterface
        public void livenewsCallback(final String json) {
            Log.e("TAGTAG", json);
        }

        /**
         * Opens a matrix screen through a static method found by class name; invoke ignores its
         * first argument for static methods. A missing class or method, or any other failure,
         * shows a failure toast.
         */
        @JavascriptInterface
        public void togoMatrix(int matrixId) {
            if (context != null) {
                try {
                    Class<?> videoClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                    Method startMethod = videoClass.getMethod("startPersonMatrix", Context.class, int.class);
                    startMethod.invoke(startMethod, context, matrixId);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "跳转失败");
                }
            }
        }

        @JavascriptInterface
        public void tmShareCallBack(String title, String url, String thumbUrl, String description) {
            ShareH5Utils.share(HomeH5Fragment.this, title, url, thumbUrl, description);
        }

        /**
         * Starts recording only for a page on the start URL's host, after all permissions were
         * granted. A second call while recording only shows a toast.
         */
        @JavascriptInterface
        public void fcJsStartRecord() {
            if (!isSameHost(loadUrl, currentPageUrl)) {
                return;
            }
            if (!permissionIsOk) {
                ToastUtils.showToast(getActivity(), "请先开启必要的权限");
                return;
            }

            if (!isRecordStart) {
                isRecordStart = true;
                ToastUtils.showToast(getActivity(), "开始录音");
                RecordUtils.getInstance().startRecording();
            } else {
                ToastUtils.showToast(getActivity(), "正在录音");
            }
        }

        /**
         * Returns null unless a recording is running on a same-host page. Otherwise it stops it
         * and returns JSON with the file path and a base64 data URI. Exceptions from stopping or
         * encoding reach the caller.
         */
        @JavascriptInterface
        public String fcJsStopRecord() throws Exception {
            String result = null;
            if (isRecordStart && isSameHost(loadUrl, currentPageUrl)) {
                isRecordStart = false;
                ToastUtils.showToast(getActivity(), "停止录音");
                RecordJson json = new RecordJson();
                String pathUrl = RecordUtils.getInstance().stopRecording();
                json.path = pathUrl;

                // base64
                String baseString = RecordUtils.encodeBase64File(pathUrl);
                json.data = "data:audio/mpeg;base64," + baseString;

                Gson gson = new Gson();
                result = gson.toJson(json);
            }
            return result;
        }

        /**
         * Deletes the given recording path only for a same-host page.
         */
        @JavascriptInterface
        public void fcJsDeleteRecord(String path) {
            if (isSameHost(loadUrl, currentPageUrl)) {
                RecordUtils.getInstance().deldeRecord(path);
            }
        }
    }

    /**
     * The activity becomes the receiver of article info updates only if it implements H5Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    /**
     * Disposes the permission, star and share subscriptions and unregisters the login listener
     * again in case onDestroyView did not run.
     */
    @Override
    public void onDetach() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    /**
     * Forwards pause and resume to the WebView so page timers and media follow the fragment.
     */
    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * Unregisters before the WebView is destroyed, so a later login cannot reload a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    /**
     * The URL is read before back() so the metadata of the page being left can be removed. When
     * back succeeds, the left page's tracking ends and the activity receives the now-current
     * page's info, which may be null.
     */
    @Override
    public boolean onKeyBack() {
        String removeUrl = mAgentWeb.getWebCreator().getWebView().getUrl();

        boolean res = mAgentWeb.back();
        if (res) {
            JSInfo lastInfo = infoHashMap.remove(removeUrl);
            if (lastInfo != null) {
                Track.disDetail(lastInfo.informationId, mUUID);
            }

            if (h5Callback != null) {
                String currentUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
                JSInfo jsInfo = infoHashMap.get(currentUrl);

                h5Callback.updateJsInfo(jsInfo);
            }
        }
        return res;
    }

    /**
     * The first call for a URL stores the given value as is; later non-null values are merged into
     * the stored object through update.
     */
    private void putInfo(String url, JSInfo newJSInfo) {
        if (!infoHashMap.containsKey(url)) {
            infoHashMap.put(url, newJSInfo);
        } else if (newJSInfo != null) {
            JSInfo jsInfo = infoHashMap.get(url);
            jsInfo.update(newJSInfo);
        }
    }

    /**
     * Toggles the star for the current page's article: starId 0 means not starred, so it adds, and
     * any other value deletes. Type 1 uses the plain endpoints and other types the theme ones.
     * CommonUtils.toLogin returning null stops the request.
     */
    @Override
    public void handleStar() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        final JSInfo jsInfo = infoHashMap.get(url);

        if (jsInfo == null || jsInfo.informationId == 0) {
            return;
        }

        TMUser user = CommonUtils.toLogin(getContext());
        if (user != null) {
            int memberId = user.getMember_id();

            Observable<BaseResult> ob = null;
            if (jsInfo.starId == 0) {
                Star star = getStar();
                if (jsInfo.type == 1) {
                    ob = Api.getInstance().service.addStar(jsInfo.informationId, memberId, true, null, JsonUtils.toJson(star), 1);
                } else {
                    ob = Api.getInstance().service.addThemeStar(jsInfo.informationId, memberId, "true", null, JsonUtils.toJson(star), 1);
                }
            } else {
                if (jsInfo.type == 1) {
                    ob = Api.getInstance().service.deleteStar(jsInfo.informationId, memberId);
                } else {
                    ob = Api.getInstance().service.deleteThemeinStar(jsInfo.informationId, memberId);
                }
            }
            // The request runs on the IO scheduler and the result is handled on the main thread. A
            // code other than 200 only shows a toast; success flips starId between 0 and 1 locally
            // and notifies the activity.
            Disposable disposable = ob.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        if (baseResult.code != 200) {
                            ToastUtils.showToast(getContext(), "网络错误");
                        } else {
                            if (jsInfo.starId > 0) {
                                jsInfo.starId = 0;
                                Track.disCollect(jsInfo.informationId);
                                ToastUtils.showToast(getContext(), "取消收藏成功");
                                if (h5Callback != null) {
                                    h5Callback.updateJsInfo(jsInfo);
                                }
                            } else {
                                Track.collect(jsInfo.informationId);
                                ToastUtils.showToast(getContext(), "收藏成功");
                                jsInfo.starId = 1;
                                if (h5Callback != null) {
                                    h5Callback.updateJsInfo(jsInfo);
                                }
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                        Logger.e("点赞或取消操作失败");
                    });
            disposables.add(disposable);
        }
    }

    /**
     * Builds the Star sent when adding, with h5url as the current URL without user parameters and
     * without its last /undefined or /memberId segment. For example, .../5/7?fc_token=T&user_id=7
     * becomes .../5. With no user, or with neither ending, h5url is left unassigned.
     */
    @NonNull
    private Star getStar() {
        String shareUrl = mAgentWeb.getWebCreator().getWebView().getUrl();

        // 去掉参数
        Star star = new Star();
        if (!TextUtils.isEmpty(shareUrl)) {
            TMUser user = TMSharedPUtil.getTMUser(getContext());
            if (user != null) {
                shareUrl = removeParameter(user, shareUrl);

                int userId = user.getMember_id();
                if (shareUrl.endsWith("/undefined")) {
                    star.h5url = replaceLast(shareUrl, "/undefined", "");
                } else if (shareUrl.endsWith("/" + userId)) {
                    star.h5url = replaceLast(shareUrl, "/" + userId, "");
                }
            }
        }

        return star;
    }

    /**
     * Counts a share for the current page's article, as a forward_num increment and a track event.
     * Pages without cached info, or with id 0, are skipped with a log line.
     */
    @Override
    public void handleShareCallback() {
        // 取出对应的 info id
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        final JSInfo jsInfo = infoHashMap.get(url);

        if (jsInfo == null || jsInfo.informationId == 0) {
            Log.e("TAGTAG", "获取js信息失败");
            return;
        }

        // 添加分享数
        disposables.add(UIUtils.incNum(getActivity(), jsInfo.informationId, "forward_num", jsInfo.type, 2));

        Track.share(jsInfo.informationId);
    }

    @Override
    public void onReStart() {
    }

    /**
     * Reprinting is blocked only when the current page has cached info with isReprint equal to 0;
     * pages without info are allowed.
     */
    @Override
    public boolean canReprint() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        final JSInfo jsInfo = infoHashMap.get(url);
        return (jsInfo == null || jsInfo.isReprint != 0);
    }

    /**
     * Gives a URL without the user's parameters, and with the member id segment turned back into
     * /undefined. For example, .../5/7?fc_token=T&user_id=7&area_code=C becomes .../5/undefined.
     */
    @Override
    public String getShareLoadUrl() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();

        if (!TextUtils.isEmpty(url)) {
            TMUser user = TMSharedPUtil.getTMUser(getContext());
            if (user != null) {
                url = removeParameter(user, url);
                if (!TextUtils.isEmpty(url) && url.endsWith("/" + user.getMember_id())) {
                    url = replaceLast(url, "/" + user.getMember_id(), "/undefined");
                }
            }
        }
        return url;
    }

    /**
     * Replaces only the last occurrence, so replaceLast("a/undefined/undefined", "/undefined",
     * "/7") gives "a/undefined/7". If the text is absent the string is returned unchanged.
     */
    private static String replaceLast(String string, String toReplace, String replacement) {
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            return string.substring(0, pos)
                    + replacement
                    + string.substring(pos + toReplace.length());
        } else {
            return string;
        }
    }

    /**
     * Reads the title of the page the WebView currently shows.
     */
    public String getWebTitle() {
        return mAgentWeb.getWebCreator().getWebView().getTitle();
    }
}
