/*
 * Shows a favourites or history page in a WebView. The address comes from the paramStr extra,
 * JavaScript and DOM storage are switched on, and the back_rl button closes the screen.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

/**
 * 打开收藏或足迹里的网页内容：地址在 paramStr（http 链接或 file:///android_asset/pages/ 下的页面）
 */
public class PcUserCollectionWebActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_collection_web);
        WebView webView = findViewById(R.id.collection_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("paramStr");
        // Without the extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }
}
