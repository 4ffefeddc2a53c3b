/*
 * A WebView from the imported SDK that fills a LinearLayout, optionally loads a URL when built,
 * and turns on JavaScript, storage and cache-first loading. Both constructors take the same steps:
 * load the URL if one is given, set MATCH_PARENT layout params and apply the settings. Applying
 * the settings also adds a horizontal ProgressBar as a child.
 */
package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class MyWebView extends WebView {

    private int progressHeight = 8;
    private ProgressBar progressbar;
    private Context mContext;

    public MyWebView(Context context, String url) {
        super(context);
        mContext = context;
        // In both constructors the load starts before initWebViewSettings runs; a null url skips
        // loading and leaves the view blank.
        if (url != null) {
            loadWebUrl(url);
        }

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(parms);

        initWebViewSettings();
    }


    public MyWebView(Context context, AttributeSet attributeSet, String url) {
        super(context, attributeSet);
        mContext = context;
        if (url != null) {
            loadWebUrl(url);
        }

        this.initWebViewSettings();
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(parms);
    }

    //补全webView配置
    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        //进度条
        progressbar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressbar);
    }

    //加载web网址
    public void loadWebUrl(String webUrl) {
        loadUrl(webUrl);
    }

    //加载assets目录下的html文件
    public void loadLocalUrl(String localUrl) {
        loadUrl("file:///android_asset/" + localUrl);
    }
}
