/*
 * Opens a third-level page from its intent extras and shows model_name as the title. For type 2 it
 * loads url into the layout's WebView. For any other type it instantiates the Fragment class named
 * by url and adds it to the frame, passing all extras plus the title on. Without a url the
 * activity closes at once.
 */
package com.quavovik.tm_own_find.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.quavovik.tm_own_find.R;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;

/**
 * 三级页面（隐式 action <包名>.find.normal）：标题为 model_name；type 1 按类名 url 打开原生 Fragment，
 * 参数 param 等原样作为它的 arguments；type 2 在页面中打开网址 url
 */
public class FindThreeFragmentActivity extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_three_fragment);
        // A missing extras bundle becomes an empty one, so the reads below return null or 0
        // instead of throwing. An absent type is 0 and so takes the fragment branch.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString("model_name");
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(title);
        String url = extras.getString("url");
        int type = extras.getInt("type");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (type == 2) {
            WebView webView = findViewById(R.id.find_three_wv);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } else if (savedInstanceState == null) {
            Bundle args = new Bundle(extras);
            args.putString("title", title);
            args.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, false);
            Fragment fragment = Fragment.instantiate(this, url, args);
            getSupportFragmentManager().beginTransaction().add(R.id.find_three_fl, fragment).commit();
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
