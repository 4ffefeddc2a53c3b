/*
 * Full-screen WebView page. The static start method packs the URL into an Intent extra, and
 * onCreate reads it back and loads it into a WebView created in code. Before loading, it turns on
 * JavaScript and DOM storage, allows mixed content on API 21 and above, appends the devkit user
 * agent when one is set, and installs the shared WebViewClient. Back presses walk the page history
 * first, and the WebView is destroyed with the activity.
 */
package com.pelnelix.ventures.devkit.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnelix.ventures.devkit.TmDevkit;

/**
 * 打开一个网页（如商品的外链）
 */
public class H5Activity extends AppCompatActivity {

    /**
     * Intent extra key shared by start and onCreate; both must use the same name.
     */
    private static final String LOAD_URL = "load_url";

    private WebView mWebView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(LOAD_URL, url);
        // Starting an activity from a non-Activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 注入userAgent
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            // The extra agent is appended after a space to the WebView default, so servers still
            // see the standard agent string.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + TmDevkit.getInstance().getUserAgent());
        }
        // Without a WebViewClient, link clicks would leave for an external browser instead of
        // staying in this WebView.
        mWebView.setWebViewClient(new TmHttpsWebViewClient());
        String url = getIntent().getStringExtra(LOAD_URL);
        // A missing or empty extra leaves a blank WebView rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through in-page history and only closes the activity when there is
        // nowhere left to go.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy so it is torn down while the
            // activity is still valid.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
