/*
 * Shows a web page in an AgentWeb view and ties it to the stored user. On view creation it reads
 * the URL from the arguments, appends the user's token and id unless the page is external, and
 * loads it with a client that tracks the current URL, injects an app font served from assets and
 * can clear history. A tmObj script object lets non-external pages read the user, open login, open
 * a video and report per-page JSInfo, which is cached by URL and passed to the host activity when
 * that activity implements H5Callback. On login the current page is reloaded with fresh parameters
 * and its older history cleared. Back presses walk the web history and send the host the cached
 * JSInfo of the page returned to.
 */
package com.pelnelix.ventures.tm_discover.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.common.DeviceIdUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.WebUser;
import com.pelnelix.ventures.tm_qing_news.web.AndroidBug5497Workaround;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.io.IOException;
import java.util.HashMap;

public class H5Fragment extends BaseH5Fragment {
    /**
     * Argument key for a boolean; when true, no login parameters are appended and the tmObj
     * interface is not installed.
     */
    public static final String EXTERNAL = "EXTERNAL";

    private Disposables disposables = new Disposables();
    private AgentWeb mAgentWeb;
    private H5Callback h5Callback;
    private boolean needClearHistory;
    private boolean isExternal;
    /**
     * Written by the web client on every history update and read by isTrustedPage from the script
     * bridge, which Android calls on a background thread; volatile makes the write visible there.
     */
    private volatile String currentPageUrl;
    /**
     * The first URL loaded, including any appended login parameters; its host is the reference
     * that isTrustedPage compares against.
     */
    private String startUrl;

    /**
     * JSInfo keyed by the WebView's page URL; entries are added by informationCallback and dropped
     * when a page is left by back or reloaded on login.
     */
    private HashMap<String, JSInfo> infoHashMap = new HashMap<>();

    /**
     * URLs containing the tvradio path go to TVH5Fragment with only the URL; every other case,
     * including a missing load_url, gets an H5Fragment carrying the whole bundle.
     */
    public static BaseH5Fragment newInstance(Bundle arguments) {
        String url = arguments.getString("load_url");
        BaseH5Fragment h5Fragment;
        if (url != null && url.contains("application/tvradio/h5")) {
            h5Fragment = TVH5Fragment.newInstance(url);
        } else {
            h5Fragment = new H5Fragment();
            h5Fragment.setArguments(arguments);
        }
        return h5Fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments, loadUrl stays null and isExternal stays false.
        String loadUrl = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            isExternal = bundle.getBoolean(EXTERNAL, false);
        }

        TMUser user = TMSharedPUtil.getTMUser(getContext());
        // Login parameters are added only for a non-external page with a stored user whose member
        // id is nonzero.
        if (!isExternal && user != null && user.getMember_id() != 0) {
            loadUrl = appendParameter(user, loadUrl);
        }

        // Start and current URL begin equal, so isTrustedPage passes on the first page before any
        // history update.
        startUrl = loadUrl;
        currentPageUrl = loadUrl;
        // Loading starts at go(), before the settings and script object below are applied to the
        // WebView.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl().createAgentWeb()
                .ready()
                .go(loadUrl);

        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        // The agent is extended only when the dev kit is initialised and gives a non-empty string;
        // the result is the WebView default, an agentweb marker, then the dev kit string.
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            String userAgent = webSettings.getUserAgentString()
                    .concat(" agentweb/4.0.2 ")
                    .concat(" ")
                    .concat(TmDevkit.getInstance().getUserAgent());
            webSettings.setUserAgentString(userAgent);
        }

        // Wide viewport with overview mode fits wide pages to the screen; pinch zoom works with
        // the on-screen controls hidden, and text zoom is fixed at 100 percent.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);

        // External pages get no tmObj, so their script cannot reach user data or the navigation
        // calls.
        if (!isExternal) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));
        }
        // This listener is removed in both onDestroyView and onDetach.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(getActivity());
    }

    /**
     * Example: "h/x" with token t and member id 7 becomes "h/x?fc_token=t&user_id=7"; "h/x?a=1"
     * becomes "h/x?a=1&fc_token=t&user_id=7". With a zero member id only fc_token is added.
     */
    private String appendParameter(TMUser user, String url) {
        if (url.contains("?")) {
            url += "&fc_token=" + user.getToken();
        } else {
            url += "?fc_token=" + user.getToken();
        }
        if (user.getMember_id() != 0) {
            url += "&user_id=" + user.getMember_id();
        }
        return url;
    }

    /**
     * The lookbehind keeps the preceding ? or & and removes the pair plus one trailing &, then a ?
     * or & left at the very end is trimmed. Example: "x?a=1&fc_token=t&user_id=7" becomes
     * "x?a=1&", then "x?a=1"; "x?fc_token=t" becomes "x?", then "x".
     */
    private static String removeLoginParameters(String url) {
        String result = url.replaceAll("(?<=[?&])(fc_token|user_id)=[^&#]*&?", "");
        return result.replaceAll("[?&]$", "");
    }

    /**
     * Undoes appendParameter on the WebView's current URL by cutting the last user_id and then the
     * last fc_token that carry the current user's values, trying ? before &. Example:
     * "x?fc_token=t&user_id=7" loses "&user_id=7" and then "?fc_token=t", giving "x". If the
     * stored user differs from the one in the URL, nothing matches and the URL keeps its
     * parameters.
     */
    @Override
    public String getLoadUrl() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        if (!TextUtils.isEmpty(url) && user != null) {
            if (url.contains("?user_id=" + user.getMember_id())) {
                url = replaceLast(url, "?user_id=" + user.getMember_id(), "");
            } else if (url.contains("&user_id=" + user.getMember_id())) {
                url = replaceLast(url, "&user_id=" + user.getMember_id(), "");
            }
            if (url.contains("?fc_token=" + user.getToken())) {
                url = replaceLast(url, "?fc_token=" + user.getToken(), "");
            } else if (url.contains("&fc_token=" + user.getToken())) {
                url = replaceLast(url, "&fc_token=" + user.getToken(), "");
            }
        }
        return url;
    }

    /**
     * Only the last occurrence is cut; with no match the input is returned unchanged. Example:
     * replaceLast("a&b&b", "&b", "") gives "a&b".
     */
    private static String replaceLast(String string, String target, String replacement) {
        int pos = string.lastIndexOf(target);
        if (pos > -1) {
            return string.substring(0, pos)
                    + replacement
                    + string.substring((pos + target.length()));
        } else {
            return string;
        }
    }

    private static final String FONT_FAMILY = "fcFont";
    /**
     * Asset file returned for the font URL that the injected style requests.
     */
    private static final String APP_FONT_PATH = "Songti.ttc";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // h5Callback stays null when the activity does not implement H5Callback, and each use of
        // it checks for null.
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Updated on every navigation, including reloads, so isTrustedPage sees the page
            // actually shown.
            currentPageUrl = url;
            // needClearHistory is set by onLogin; clearing once the reloaded URL is in history
            // leaves that page as the only entry, so back cannot return to the page from before
            // login.
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Inject the app font as the page's body font
            view.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:fcFont;src:url('****/fonts/placeholder.ttc');}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"fcFont\";}()");
            super.onPageFinished(view, url);
        }


        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Every other request keeps the parent's response; only URLs containing the font file
            // name are answered from assets, and if opening the asset throws, the parent's
            // response is returned.
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            String url = request.getUrl().toString();
            if (url != null && url.contains("placeholder.ttc")) {
                try {
                    response = new WebResourceResponse("application/x-font-ttf", "UTF8", getActivity().getAssets().open(APP_FONT_PATH));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
    };

    @Override
    public void handleShareCallback() {
    }

    @Override
    public void onDetach() {
        // The login listener is removed here as well as in onDestroyView.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The WebView's timers are resumed directly, guarded against a missing creator or view,
        // before AgentWeb's own resume.
        if (mAgentWeb.getWebCreator() != null && mAgentWeb.getWebCreator().getWebView() != null) {
            mAgentWeb.getWebCreator().getWebView().resumeTimers();
        }
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onReStart() {

    }

    @Override
    public void onDestroyView() {
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    /**
     * The URL is read before going back so the page being left can be dropped from the cache.
     * After a successful back, the host gets the cached JSInfo of the page now shown, or null if
     * none was cached. When mAgentWeb.back() reports false nothing changes and false goes to the
     * caller, such as FragmentBackHelper.
     */
    @Override
    public boolean onKeyBack() {
        String removeUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        boolean res = mAgentWeb.back();
        if (res) {
            infoHashMap.remove(removeUrl);

            if (h5Callback != null) {

                String currentUrl = mAgentWeb.getWebCreator().getWebView().getUrl();

                JSInfo jsInfo = infoHashMap.get(currentUrl);
                h5Callback.updateJsInfo(jsInfo);
            }
        }
        return res;
    }

    /**
     * A page with no cached JSInfo counts as reprintable; otherwise any nonzero isReprint allows
     * it, so only an explicit 0 blocks it.
     */
    public boolean canReprint() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);

        return jsInfo == null || jsInfo.isReprint != 0;
    }

    /**
     * The first report for a URL is stored as is, even when null; a later report copies all four
     * fields into the stored object, and a later null report is ignored.
     */
    private void putInfo(String loadUrl, JSInfo newJSInfo) {
        if (!infoHashMap.containsKey(loadUrl)) {
            infoHashMap.put(loadUrl, newJSInfo);
        } else {
            if (newJSInfo == null) return;
            JSInfo jsInfo = infoHashMap.get(loadUrl);
            jsInfo.update(newJSInfo);
        }
    }

    /**
     * True only when both URLs are known and the current page's host equals the start URL's host
     * exactly; a start URL without a host always gives false.
     */
    private boolean isTrustedPage() {
        String page = currentPageUrl;
        if (page == null || startUrl == null) return false;
        String host = Uri.parse(startUrl).getHost();
        return host != null && host.equals(Uri.parse(page).getHost());
    }

    /**
     * Installed as tmObj for page script; its methods run on a background thread, so
     * informationCallback posts its WebView work to the UI thread.
     */
    private class AndroidInterface {

        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getTMUser() {
            // An empty string, not null, is returned when there is no context, the host check
            // fails or no user is stored.
            String userJsonStr = "";
            if (context != null && isTrustedPage()) {
                TMUser tmUser = TMSharedPUtil.getTMUser(context);
                if (tmUser != null) {
                    // Copies a fixed set of user fields plus the device id into WebUser, then
                    // serialises it with Gson.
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

        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                // Implicit intent whose action is the package name followed by
                // ".usercenter.login".
                Intent intent = new Intent(context.getPackageName() + ".usercenter.login");
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void videoDetailCallback(int Id) {
            // An id of 0 is rejected with a toast; any other value opens the video screen.
            if (Id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                if (context != null) {
                    NavigateUtils.navigate2Video(context, Id);
                }
            }
        }

        @JavascriptInterface
        public void informationCallback(String json) {
            Log.e("TAGTAG", json);
            // Without an activity there is no way to post to the UI thread, so the report is
            // dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                try {
                    // Read inside the UI-thread task because WebView calls must be made on that
                    // thread; this URL becomes the cache key.
                    String url = mAgentWeb.getWebCreator().getWebView().getUrl();

                    Gson gson = new Gson();
                    // Gson gives null for an empty or "null" string; a null is not sent to the
                    // host but still reaches putInfo. Malformed JSON throws and is caught below,
                    // leaving the cache unchanged.
                    JSInfo jsInfo = gson.fromJson(json, JSInfo.class);
                    if (h5Callback != null) {
                        if (jsInfo != null) {
                            h5Callback.updateJsInfo(jsInfo);
                        }
                    }
                    putInfo(url, jsInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            // The current page's cached info is dropped because the page is about to be reloaded
            // for the new user.
            String removeUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
            infoHashMap.remove(removeUrl);

            String url = removeUrl;
            if (!TextUtils.isEmpty(url)) {
                needClearHistory = true;
                TMUser user = TMSharedPUtil.getTMUser(getActivity());
                if (!isExternal && user != null) {
                    // Old login parameters are stripped before the new ones are appended. Example:
                    // "x?a=1&fc_token=old&user_id=7" with token n and id 9 becomes
                    // "x?a=1&fc_token=n&user_id=9".
                    url = appendParameter(user, removeLoginParameters(url));
                }
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
        }

        @Override
        public void onLogout() {
        }
    };
}
