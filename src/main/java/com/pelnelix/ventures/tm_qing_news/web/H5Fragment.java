/*
 * Shows a web page in an AgentWeb view inside a fragment and links it to the app's user,
 * favourites, sharing, tracking and audio recording. onViewCreated builds the start URL from the
 * stored user (a member-id path segment plus fc_token, user_id and area_code query parameters),
 * loads it, and registers AndroidInterface as the JavaScript object tmObj. Pages report article
 * data through informationCallback, which is cached in infoHashMap under the WebView's URL. The
 * star, share, reprint and back actions look that data up again by the current URL.
 * removeParameter, getStar and getShareLoadUrl strip the user parameters back out. A login change
 * reloads the current page with the user's id and token. mWebViewClient keeps currentPageUrl up to
 * date, and bridge methods compare it with startUrl before returning user data or touching
 * recordings. Every action and lifecycle method uses mAgentWeb, so each depends on onViewCreated
 * having run first.
 */
package com.pelnelix.ventures.tm_qing_news.web;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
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
import com.xw.dlnaplayer.ui.SearchDialogActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class H5Fragment extends BaseH5Fragment {
    public static final String EXTERNAL = "EXTERNAL";
    /**
     * Argument flag read in onViewCreated; when true it takes priority over EXTERNAL and the URL
     * goes through handRecommend.
     */
    public static final String IS_RECOMMEND = "is_recommend";//推荐页

    /**
     * Holds the Rx subscriptions for the permission request, star toggles and share counts;
     * onDetach clears them.
     */
    private Disposables disposables = new Disposables();

    /**
     * Keys are the exact WebView URL at the time informationCallback ran, including any appended
     * token and user parameters. Lookups elsewhere use getUrl(), so a URL that differs in any
     * character finds nothing.
     */
    private HashMap<String, JSInfo> infoHashMap = new HashMap<>();

    private H5Callback h5Callback;

    private boolean isExternal;

    private AgentWeb mAgentWeb;

    private String mUUID;

    /**
     * Written on the UI thread by doUpdateVisitedHistory and read from bridge methods, which
     * WebView invokes off the UI thread.
     */
    private volatile String currentPageUrl;

    /**
     * The fully built URL from onViewCreated; isSameHost compares it with currentPageUrl to gate
     * user data and recording.
     */
    private String startUrl;

    /**
     * A load_url containing the TV radio path yields a TVH5Fragment built from the URL alone. Any
     * other URL, including null, yields an H5Fragment that keeps the whole bundle as its
     * arguments.
     */
    public static BaseH5Fragment newInstance(Bundle bundle) {
        String loadUrl = bundle.getString("load_url");
        BaseH5Fragment fragment;
        if (loadUrl != null && loadUrl.contains("application/tvradio/h5")) {
            fragment = TVH5Fragment.newInstance(loadUrl);
        }else {
            H5Fragment h5Fragment = new H5Fragment();
            h5Fragment.setArguments(bundle);
            fragment = h5Fragment;
        }
        return fragment;
    }

    private String appendParameter(TMUser user, String loadUrl) {
        if (loadUrl == null) return null;
        if (user != null) {
            if (loadUrl.contains("fc_token=null")) {
                loadUrl = loadUrl.replace("fc_token=null", "fc_token=" + user.getToken());
            } else if (loadUrl.contains("?")) {
                loadUrl += "&fc_token=" + user.getToken();
            } else {
                loadUrl += "?fc_token=" + user.getToken();
            }
            if (user.getMember_id() != 0) {
                loadUrl +="&user_id=" + user.getMember_id();
            }
        }
        if (!TextUtils.isEmpty(ServerConfig.areaCode) && loadUrl.contains("ArticleDetail") && !loadUrl.contains("area_code")) {
            loadUrl += (loadUrl.contains("?") ? "&" : "?") + "area_code=" + ServerConfig.areaCode;
        }

        return loadUrl;
    }

    private String removeParameter(TMUser user, String url) {
        if (user != null) {
            if (url.contains("?user_id="+user.getMember_id())) {
                url = replaceLast(url, "?user_id="+user.getMember_id(), "");
            }else if (url.contains("&user_id=" + user.getMember_id())){
                url = replaceLast(url, "&user_id="+user.getMember_id(), "");
            }
            if (url.contains("?area_code=" + ServerConfig.areaCode)) {
                url = replaceLast(url, "?area_code=" + ServerConfig.areaCode, "");
            }else if (url.contains("&area_code=" + ServerConfig.areaCode)){
                url = replaceLast(url, "&area_code=" + ServerConfig.areaCode, "");
            }

            if (url.contains("?fc_token=" + user.getToken())) {
                url = replaceLast(url, "?fc_token=" + user.getToken(), "");
            }else if (url.contains("&fc_token=" + user.getToken())) {
                url = replaceLast(url, "&fc_token=" + user.getToken(), "");
            }
        }

        return url;
    }

    /**
     * The inflated root is cast to ViewGroup in onViewCreated and becomes the AgentWeb parent.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_h5, container, false);
    }

    private RxPermissions rxPermissions;
    private String[] permission = {"android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Becomes true only when the combined request emits true. Until then fcJsStartRecord refuses
     * to record.
     */
    private boolean permissionIsOk = false;

    /**
     * Steps run in order: read arguments, request permissions, build the URL, set startUrl and
     * currentPageUrl to the same value so the first page passes isSameHost, load the page, adjust
     * settings, then register the bridge and the login listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String loadUrl = null;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            loadUrl = bundle.getString("load_url");
            isExternal = bundle.getBoolean(EXTERNAL, false);
            isRecommend = bundle.getBoolean(IS_RECOMMEND, false);
        }
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        rxPermissions = new RxPermissions(this);
        // A denial only shows a toast. Recording then stays blocked for this fragment instance,
        // because the request is not repeated.
        Disposable subscribe1 = rxPermissions.request(permission[0], permission[1], permission[2]).subscribe(aBoolean -> {
            if (aBoolean) {
                permissionIsOk = true;
            } else {
                Toast.makeText(getContext(), "请开启必要的权限", Toast.LENGTH_SHORT).show();
            }
        });
        disposables.add(subscribe1);
        // isRecommend is checked first, so a bundle with both flags is treated as recommend;
        // EXTERNAL URLs get only the query parameters, without a path segment.
        if (isRecommend) {
            loadUrl = handRecommend(loadUrl, user);
        } else if (!isExternal) {
            loadUrl = handInner(loadUrl, user);
        } else {
            loadUrl = appendParameter(user, loadUrl);
        }

        startUrl = loadUrl;
        currentPageUrl = loadUrl;
        // STRICT_CHECK security, asking before opening other apps, and intercepting unknown
        // schemes are AgentWeb options. go(loadUrl) starts loading immediately.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(loadUrl);
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        // The devkit agent is appended only when the devkit is initialised and reports a non-empty
        // value, giving "<default> agentweb/4.0.2  <devkit agent>".
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            String userAgent = webSettings.getUserAgentString()
                    .concat(" agentweb/4.0.2 ")
                    .concat(" ")
                    .concat(TmDevkit.getInstance().getUserAgent());
            webSettings.setUserAgentString(userAgent);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); //是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true);  //是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true);  //设置此属性，可任意比例缩放。大视图模式
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        // Fixes text scaling at 100% so the system font-size setting does not enlarge page text.
        webSettings.setTextZoom(100);
        // Pages call the bridge as tmObj.<method>; only methods annotated with JavascriptInterface
        // are reachable.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(getActivity());
    }

    private String handInner(String loadUrl, TMUser user) {
        if (user != null && user.getMember_id() != 0) {
            loadUrl = loadUrl + "/" + user.getMember_id();
            loadUrl = appendParameter(user, loadUrl);
        } else {
            loadUrl = loadUrl + "/undefined";
            if (!TextUtils.isEmpty(ServerConfig.areaCode) && loadUrl.contains("ArticleDetail")) {
                loadUrl += "?area_code=" + ServerConfig.areaCode;
            }
        }
        return loadUrl;
    }

    private boolean isRecommend;

    /**
     * Recommend URLs may already end in "/undefined"; for a logged-in user that suffix is swapped
     * for the member id before the parameters are added. Anonymous URLs pass through untouched.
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

    /**
     * Set by handInnerLogin just before the reload; doUpdateVisitedHistory clears the history
     * once, so Back cannot return to the anonymous page.
     */
    private boolean needClearHistory;

    /**
     * h5Callback stays null when the host activity does not implement H5Callback, and every use
     * checks for that.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    /**
     * Clearing disposables here also drops any star request still in flight, so its toast never
     * shows.
     */
    @Override
    public void onDetach() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    /**
     * Forwards pause and resume to AgentWeb so the WebView's timers and media follow the fragment.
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
     * Unregisters the listener before destroying the WebView so a login event cannot reach a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    /**
     * The URL is captured before back() so the info of the page being left can be removed and its
     * dwell event (Track.disDetail with the mUUID from showDetail) sent. The URL is read again
     * afterwards to push the info of the page now shown, possibly null, to the activity.
     */
    @Override
    public boolean onKeyBack() {
        String universalUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        boolean back = mAgentWeb.back();
        if (back) {
            JSInfo remove = infoHashMap.remove(universalUrl);
            if (remove != null) {
                Track.disDetail(remove.informationId, mUUID);
            }
            if (h5Callback != null) {
                universalUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
                JSInfo jsInfo = infoHashMap.get(universalUrl);
                h5Callback.updateJsInfo(jsInfo);
            }
        }
        return back;
    }

    /**
     * The first value for a URL is stored as given, even null. Later non-null values are merged
     * into the stored object through update, and later nulls are ignored.
     */
    private void putInfo(String url, JSInfo jsInfo) {
        if (!infoHashMap.containsKey(url)) {
            infoHashMap.put(url, jsInfo);
        } else {
            if (jsInfo != null) {
                JSInfo info = infoHashMap.get(url);
                info.update(jsInfo);
            }
        }
    }


    @Override
    public void onReStart() {
    }

    /**
     * Toggles the favourite for the current page. starId 0 means not starred, so the request adds;
     * any other value deletes. Type 1 uses the article endpoints and other types use the theme
     * endpoints. Nothing happens when no article info is cached or the user declines to log in.
     */
    @Override
    public void handleStar() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);
        if (jsInfo == null || jsInfo.informationId == 0) {
            return;
        }
        TMUser user = CommonUtils.toLogin(getContext());
        if (user == null) return;
        int member_id = user.getMember_id();
        Observable<BaseResult> observable;
        if (jsInfo.starId == 0) {
            // 添加收藏
            Star star = getStar();
            if (jsInfo.type == 1) {
                observable = Api.getInstance().service.addStar(jsInfo.informationId, member_id, true, null, JsonUtils.toJson(star), 1);
            } else {
                observable = Api.getInstance().service.addThemeStar(jsInfo.informationId, member_id, "true", null,JsonUtils.toJson(star),  1);
            }
        } else {
            if (jsInfo.type == 1) {
                // 删除收藏
                observable = Api.getInstance().service.deleteStar(jsInfo.informationId, member_id);
            } else {
                observable = Api.getInstance().service.deleteThemeinStar(jsInfo.informationId, member_id);
            }
        }

        // The request runs on the IO scheduler and the result is handled on the main thread.
        // jsInfo is the cached map object, so flipping starId between 0 and 1 is what the next
        // toggle reads.
        Disposable subscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResult) -> {
                    if (baseResult.code != 200) {
                        ToastUtils.showToast(getContext(), "网络错误");
                    } else {
                        if (jsInfo.starId > 0) {
                            jsInfo.starId = 0;
                            Track.disCollect(jsInfo.informationId);
                            ToastUtils.showToast(getContext(), "取消收藏成功");
                            if (h5Callback != null) h5Callback.updateJsInfo(jsInfo);
                        } else {
                            Track.collect(jsInfo.informationId);
                            ToastUtils.showToast(getContext(), "收藏成功");
                            jsInfo.starId = 1;
                            if (h5Callback != null) h5Callback.updateJsInfo(jsInfo);
                        }
                    }

                }, (throwable) -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                    Logger.e("点赞或取消操作失败");
                });
        disposables.add(subscribe);
    }

    @NonNull
    private Star getStar() {
        String universalUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        Star star = new Star();
        if (!TextUtils.isEmpty(universalUrl)) {
            TMUser user = TMSharedPUtil.getTMUser(getContext());
            if (user != null) {
                universalUrl = removeParameter(user, universalUrl);
                int memberId = user.getMember_id();
                if (universalUrl.endsWith("/undefined")) {
                    star.h5url = replaceLast(universalUrl, "/undefined","");
                }else if (universalUrl.endsWith("/"+memberId)){
                    star.h5url = replaceLast(universalUrl, "/"+memberId,"");
                }
            }
        }
        return star;
    }

    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient() {

        // Records every history change, including in-page ones, as currentPageUrl, and consumes
        // needClearHistory at most once.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            currentPageUrl = url;
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }

        /**
         *
         * @param view
         * @param url 推广位 新闻内页
         * @return true 不执行
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs containing the ad page path open in AdvertiseH5Activity and are not loaded
            // here; every other URL returns false so the WebView loads it.
            boolean override = false;
            if (url.contains("/web/fsad/h5.html")) {
                Intent intent = new Intent (getActivity(),AdvertiseH5Activity.class);
                intent.putExtra("url",url);
                startActivity(intent);
                override = true;
            }
            return override;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injects a style rule that declares FONT_FAMILY from a URL naming the font file
            // matched below, then applies it to the body. Each finished page therefore requests
            // that font once.
            view.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:" + FONT_FAMILY + ";src:url('****/fonts/placeholder.ttc');}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"" + FONT_FAMILY + "\";}()");
            super.onPageFinished(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The font request is answered from the APP_FONT_PATH asset. If the asset cannot be
            // opened, the superclass response is returned unchanged.
            WebResourceResponse res = super.shouldInterceptRequest(view, request);
            String url = request.getUrl().toString();
            if (url != null && url.contains("placeholder.ttc")) {
                try {
                    res = new WebResourceResponse("application/x-font-ttf", "UTF8", getActivity().getAssets().open(APP_FONT_PATH));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return res;
        }
    };

    private static final String FONT_FAMILY = "fcFont";
    private static final String APP_FONT_PATH = "Songti.ttc";

    @Override
    public String getShareLoadUrl() {
        String universalUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        if (!TextUtils.isEmpty(universalUrl)) {
            TMUser user = TMSharedPUtil.getTMUser(getContext());
            if (user != null) {
                universalUrl = removeParameter(user, universalUrl);
                if (!TextUtils.isEmpty(universalUrl) && universalUrl.endsWith("/" + user.getMember_id())) {
                    universalUrl = replaceLast(universalUrl, "/" + user.getMember_id(), "/undefined");
                }
            }
        }
        return universalUrl;
    }

    /**
     * Runs after a share completes. It passes the cached article to UIUtils.incNum for
     * "forward_num" and sends the share event; without cached info it only logs.
     */
    @Override
    public void handleShareCallback() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);
        if (jsInfo == null || jsInfo.informationId == 0) {
            Log.e("TAGTAG", "获取js信息失败");
            return;
        }
        Disposable d = UIUtils.incNum(getActivity(), jsInfo.informationId, "forward_num", jsInfo.type, 2);
        disposables.add(d);
        Track.share(jsInfo.informationId);
    }

    /**
     * Reprinting is allowed unless the page explicitly reported isReprint as 0; pages with no
     * cached info count as allowed.
     */
    @Override
    public boolean canReprint() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);
        return jsInfo == null || jsInfo.isReprint != 0;
    }

    /**
     * 安卓账号切换
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        // The cached info is dropped because the reloaded URL gains the member id and token, so
        // informationCallback will store the page under a new key.
        @Override
        public void onLogin() {
            String loadUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
            infoHashMap.remove(loadUrl);
            if (!TextUtils.isEmpty(loadUrl)) {
                String newUrl = handInnerLogin(loadUrl);
                mAgentWeb.getUrlLoader().loadUrl(newUrl);
            }
        }

        @Override
        public void onLogout() {
        }
    };

    private String handInnerLogin(String universalUrl) {
        needClearHistory = true;
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        universalUrl = universalUrl.replace("/undefined", "/" + user.getMember_id());
        universalUrl = appendParameter(user, universalUrl);
        return universalUrl;
    }

    private String handRecommendLogin(String universalUrl) {
        return handInnerLogin(universalUrl);
    }

    /**
     * Matches the search text literally, not as a regular expression, and only at its last
     * position. replaceLast("a/7/b/7", "/7", "") gives "a/7/b"; text without a match is returned
     * as is.
     */
    private static String replaceLast(String text, String regex, String replacement) {
        int pos = text.lastIndexOf(regex);
        if (pos > -1) {
            return text.substring(0, pos)
                    + replacement
                    + text.substring(pos + regex.length());
        } else {
            return text;
        }
    }

    public String getWebTitle() {
        return mAgentWeb.getWebCreator().getWebView().getTitle();
    }

    /**
     * Bridge object exposed to page JavaScript as tmObj. Its methods run on a WebView thread
     * rather than the UI thread, which is why informationCallback posts its work with
     * runOnUiThread.
     */
    private class AndroidInterface {

        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /**
         * Returns the logged-in user, including token and device id, as JSON only while the
         * current page is on the same host as startUrl. Otherwise, or when no user is stored, it
         * returns an empty string.
         */
        @JavascriptInterface
        public String getTMUser() {
            String userJsonStr = "";
            if (context != null && isSameHost(startUrl, currentPageUrl)) {
                TMUser tmUser = TMSharedPUtil.getTMUser(context);
                if (tmUser != null) {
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
            }
            return userJsonStr;
        }

        /**
         * Fires an implicit intent whose action is the package name plus ".usercenter.login"; for
         * package "a.b" the action is "a.b.usercenter.login".
         */
        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                String s = context.getPackageName();
                String action = s + ".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        }

        /**
         * An id of 0 is rejected with a toast before navigation.
         */
        @JavascriptInterface
        public void imagesDetailCallback(int id, int img_type) {
            if (id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (context != null) {
                NavigateUtils.navigate2Pic(context, id, img_type);
            }
        }

        @JavascriptInterface
        public void videoDetailCallback(int id) {
            if (id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (context != null) {
                NavigateUtils.navigate2Video(context, id);
            }
        }

        /**
         * Parsing and all follow-up work run on the UI thread. For valid info it notifies the
         * activity, records a footprint using getStar's URL, and starts a new detail-tracking UUID
         * that onKeyBack later closes. putInfo runs even when parsing gave null, and any exception
         * is only printed.
         */
        @JavascriptInterface
        public void informationCallback(String json) {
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
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        }
                );
            }
        }

        /**
         * Runs directly on the bridge thread and records an external-link footprint when the JSON
         * parses.
         */
        @JavascriptInterface
        public void outlinkCallback(String json) {
            Log.e("TAGTAG", json);
            OutLink info = JsonUtils.fromJson(json, OutLink.class);
            if (info != null) {
                FootprintUtils.addExtUrlFootprint(context, info.informationId, info.appId, info.url);
            }
        }

        /**
         * 直播
         */
        @JavascriptInterface
        public void livenewsCallback(String json) {
            Log.e("TAGTAG", json);
        }

        /**
         * Looks up the target class by name at run time. Any failure, including the class or
         * method not existing, ends in a "jump failed" toast.
         */
        @JavascriptInterface
        public void togoMatrix(int matrixId) {
            if (context != null) {
                try {
                    Class<?> aClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                    Method startPersonMatrix = aClass.getMethod("startPersonMatrix", Context.class, int.class);
                    startPersonMatrix.invoke(startPersonMatrix, context, matrixId);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "跳转失败");
                }
            }
        }

        /**
         * 分享
         *
         * @param title 标题
         * @param url 跳转url
         * @param iconUrl 图标
         * @param description 分享内容
         */
        @JavascriptInterface
        public void tmShareCallBack(String title, String url, String iconUrl, String description) {
            ShareH5Utils.share(H5Fragment.this, title, url, iconUrl, description);
        }

        /**
         * Passes the url field of the JSON to SearchDialogActivity as video_url; JSON without a
         * url does nothing.
         */
        @JavascriptInterface
        public void miracast(String json) {
            JSInfo jsInfo = JsonUtils.fromJson(json, JSInfo.class);
            if (jsInfo != null && !TextUtils.isEmpty(jsInfo.url)) {
                Intent intent = new Intent(getContext(), SearchDialogActivity.class);
                intent.putExtra("video_url",jsInfo.url);
                startActivity(intent);
            }
        }

        /**
         * 开始录音
         */
        @JavascriptInterface
        public void fcJsStartRecord() {
            if (!isSameHost(startUrl, currentPageUrl)) {
                return;
            }
            if (permissionIsOk) {
                if (!isRecordStart){
                    isRecordStart = true;
                    ToastUtils.showToast(getActivity(),"开始录音");
                    RecordUtils.getInstance().startRecording();
                }else {
                    ToastUtils.showToast(getActivity(),"正在录音");
                }
            }else {
                ToastUtils.showToast(getActivity(),"请先开启必要的权限");
            }
        }

        /**
         * 停止录音
         */
        @JavascriptInterface
        public String fcJsStopRecord() throws Exception {
            String result = null;
            if (isRecordStart && isSameHost(startUrl, currentPageUrl)) {
                isRecordStart = false;
                ToastUtils.showToast(getActivity(),"停止录音");
                RecordJson recordJson = new RecordJson();
                String pathUrl = RecordUtils.getInstance().stopRecording();
                recordJson.path = pathUrl;
                String str = RecordUtils.encodeBase64File(pathUrl);
                recordJson.data = "data:audio/mpeg;base64," + str;
                Gson gson = new Gson();
                result = gson.toJson(recordJson);
            }
            return result;
        }

        /**
         * 删除音频文件
         */
        @JavascriptInterface
        public void fcJsDeleteRecord(String path) {
            if (isSameHost(startUrl, currentPageUrl)) {
                RecordUtils.getInstance().deldeRecord(path);
            }
        }
    }

    /**
     * Shared by the start and stop bridge calls so that stop returns data only after a matching
     * start.
     */
    private boolean isRecordStart = false;
}
