package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to three web views for the H5 tabs so a page opens in a view that is already built.
 * Pooled views are made on a MutableContextWrapper so each new user can set its own context.
 */
public class WebViewPool {

    private static final int MAX_SIZE = 3;//最大WEB浏览器缓存池大小
    private static final byte[] lock = new byte[0];
    private static volatile WebViewPool instance = null;
    private final List<WebView> available = new ArrayList<>();
    private final List<WebView> inUse = new ArrayList<>();

    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null)
                    instance = new WebViewPool();
            }
        }
        return instance;
    }

    /**
     * A free pooled view with its context set to the given one, or a new view when none is free.
     */
    public WebView getWebView(Context context) {
        synchronized (lock) {
            WebView webView;
            if (!available.isEmpty()) {
                webView = available.remove(0);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            } else {
                webView = new WebView(new MutableContextWrapper(context));
                initWebSetting(webView);
            }
            inUse.add(webView);
            return webView;
        }
    }

    /**
     * Detaches the view from its layout. A view of this pool is blanked and kept for the next page
     * while the pool has room, and destroyed otherwise; any other view is left to its owner.
     */
    public void removeWebView(WebView webView) {//清理
        if (webView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        synchronized (lock) {
            if (!inUse.remove(webView)) {
                return;
            }
            webView.stopLoading();
            webView.removeJavascriptInterface("android");
            webView.loadUrl("about:blank");
            webView.clearHistory();
            if (available.size() < MAX_SIZE) {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(webView.getContext().getApplicationContext());
                available.add(webView);
            } else {
                webView.destroy();
            }
        }
    }

    private void initWebSetting(WebView view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        view.setBackgroundResource(android.R.color.white);
    }
}
