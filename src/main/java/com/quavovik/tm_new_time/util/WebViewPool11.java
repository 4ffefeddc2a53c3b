/*
 * Keeps a process-wide pool of WebViews keyed by name, so a screen can take a prepared view and
 * give it back without the view keeping hold of that screen. init fills the pool with one view per
 * entry of UrlSet, each built on a MutableContextWrapper. getWebView hands out the pooled view for
 * a key and points its wrapper at the caller's context. removeWebView detaches a view and points
 * the wrapper back at the application context. The maps are static and the pool is one lazily made
 * instance, so all callers share the same views. init must run before getWebView, or every lookup
 * falls through to a new view.
 */
package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.log.TMLog;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.Util;

import java.util.HashMap;
import java.util.Map;

public class WebViewPool11 {

    private static final String APP_CACAHE_DIRNAME = "webCache";
    /**
     * Parallel to UrlSetName: index i of one matches index i of the other. init uses only the
     * length of this array, and the keys it stores are the names.
     */
    private static final String UrlSet[] = new String[]{Util.URL_NEWTIME2, Util.URL_BAOLIAO2, Util.URL_ACTIVITY};
    private static final String UrlSetName[] = new String[]{"URL_NEWTIME", "URL_BAOLIAO", "URL_ACTIVITY"};
    /**
     * A zero-length array used only as a monitor, by getWebView and setMaxPoolSize.
     */
    private static final byte[] lock = new byte[0];
    private static int maxSize = 3;//最大WEB浏览器缓前存池大小
    private static long startTimes = 0;
    private static volatile WebViewPool11 instance = null;
    /**
     * Maps a name such as "URL_NEWTIME" to its pooled view. Entries stay in place when handed out,
     * so one key keeps returning the same view.
     */
    private static Map<String, WebView> available = new HashMap<>();
    private static Map<String, WebView> inUse = new HashMap<>();
    private AnalyticsWebInterface sWebInterface;
    private int currentSize = 0;

    //获取Web单例
    public static WebViewPool11 getInstance() {
        // Double-checked locking; instance is volatile, so a thread that sees it non-null also
        // sees the finished object.
        if (instance == null) {
            synchronized (WebViewPool11.class) {
                if (instance == null)
                    instance = new WebViewPool11();
            }
        }
        return instance;
    }


    public void init(Context context) {
        // Three views for the three names; calling init again replaces each entry with a new view
        // under the same key.
        for (int i = 0; i < UrlSet.length; i++) {
            WebView webView2 = new WebView(new MutableContextWrapper(context));
            TMLog.i("wweb0", System.currentTimeMillis() + "" + "---" + i);

            available.put(UrlSetName[i], webView2);

        }
    }

    public WebView getWebView(Context context, String url) {
        WebView webView;
        synchronized (lock) {
            // The lookup key is the url argument, so a pooled view comes back only when url equals
            // one of the names in UrlSetName, not a URL value. Any other key gets a new view.
            if (available.size() > 0 && available.get(url) != null) {
                webView = available.get(url);
                // The cast holds for views put in by init, which are all built on a
                // MutableContextWrapper. Swapping the base context lets the view act for the
                // caller's screen.
                MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
                contextWrapper.setBaseContext(context);

            } else {
                // This view is built on the caller's context directly, so releaseContext cannot
                // later detach it from that context.
                webView = new WebView(context);
            }
        }
        return webView;
    }


    public void removeWebView(WebView webView) {//清理
        if (webView != null) {
            // A view with no parent is not removed from anything, but its context is still
            // released.
            ViewGroup parent = (ViewGroup) webView.getParent();

            if (parent != null) {
                parent.removeView(webView);
            }
            releaseContext(webView);
        }
    }

    private void releaseContext(WebView webView) {
        if (webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
            // Rebasing on the application context drops the link to the screen's context while the
            // view waits in the pool.
            wrapper.setBaseContext(wrapper.getApplicationContext());
        }
    }

    public void removeWebView(ViewGroup viewGroup, WebView webView) {//清理
        if (webView != null) {
            // Removes the view from the given group whether or not that group is its actual
            // parent.
            viewGroup.removeView(webView);
            releaseContext(webView);
        }
    }

    public void setMaxPoolSize(int maxPoolSize) {
        synchronized (lock) {
            // Set under the same lock that getWebView holds during its lookup.
            maxSize = maxPoolSize;
        }
    }




    private void initWebSetting(Context context, WebView view) {
        // Fills the parent in both directions inside a LinearLayout.
        ViewGroup.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);

        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Serves cached pages when present and goes to the network only on a miss; cache files go
        // under the app's cache directory set below.
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setUseWideViewPort(true);
        String cacheDirPath = context.getCacheDir().getAbsolutePath();
        view.getSettings().setAppCachePath(cacheDirPath);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setAppCacheEnabled(true);
        view.getSettings().supportMultipleWindows();

        //缓存大小 25M
        view.getSettings().setAppCacheMaxSize(1024 * 1024 * 25);
        //页面渲染优先级
        view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        view.getSettings().setSavePassword(true);

        view.getSettings().setAppCacheEnabled(true);
        //是否允许存储数据 默认允许
        view.getSettings().setSaveFormData(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setDatabaseEnabled(true);//打开DB 存储
        //设置是否显示水平滚动条
        view.setHorizontalScrollBarEnabled(false);
        //设置是否显示垂直滚动条
        view.setVerticalScrollBarEnabled(false);

        //打开javascript等其他设置
        view.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is turned on here; the object from getWebInterface is then exposed to page
        // scripts under the name "android".
        view.getSettings().setJavaScriptEnabled(true);
        view.setBackgroundColor(ContextCompat.getColor(context,
                android.R.color.transparent));

        view.setBackgroundResource(android.R.color.white);
        //添加js 接口交互
        view.addJavascriptInterface(getWebInterface(), "android");
    }


    public AnalyticsWebInterface getWebInterface() {
        // Made on first use and then kept, so with the single pool instance every view set up by
        // initWebSetting shares one AnalyticsWebInterface.
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }
}
