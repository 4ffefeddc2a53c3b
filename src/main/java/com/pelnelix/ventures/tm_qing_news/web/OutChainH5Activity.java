/*
 * Shows an outside link in an AgentWeb web view under a title bar with back and share buttons.
 * onCreate reads the "url" and "title" extras, puts the title in the bar, builds AgentWeb inside
 * common_content_ll, loads the URL and then adjusts the web settings. share() reads the title and
 * address from the web view at the moment of sharing. Pause, resume and destroy are passed on to
 * AgentWeb's lifecycle.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

import java.util.HashMap;

public class OutChainH5Activity extends TMActivity {
    /**
     * thumbnail stays null unless share() finds a config share logo; once set it is kept for later
     * shares.
     */
    private String loadUrl,title,description,thumbnail;
    private AgentWeb mAgentWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_h5);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView share = (ImageView) findViewById(R.id.share);
        TextView dc_title_tv = (TextView) findViewById(R.id.dc_title_tv);
        CommonUtils.setImageColor(iv_back);
        CommonUtils.setImageColor(share);
        CommonUtils.setTitleColor(dc_title_tv);

        // Back closes the screen directly instead of stepping back through web history.
        iv_back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        share.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            share();
        });
        FrameLayout common_content_ll = (FrameLayout) findViewById(R.id.common_content_ll);
        //获取跳转的链接
        loadUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        dc_title_tv.setText(title);
        dc_title_tv.setVisibility(View.VISIBLE);

        // -1 for both sizes is MATCH_PARENT, so the web view fills the container; the progress bar
        // is two units high in the given blue.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(common_content_ll, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件
                .useDefaultIndicator(Color.argb(255, 20, 121, 215), 2)// 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他页面时，弹窗质询用户前往其他应用
                .interceptUnkownUrl() // 拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(loadUrl);
        // Must run after createAgentWeb, because it reads settings from mAgentWeb.
        getSetting();
    }

    private void share() {
        // Read at share time, so they follow any navigation inside the page; the page title serves
        // as both title and description.
        String titleStr = mAgentWeb.getWebCreator().getWebView().getTitle();
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();

        TMLinkShare share = new TMLinkShare();
        share.setDescription(titleStr);
        share.setTitle(titleStr);
        share.setUrl(url);

        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if(config!=null && !TextUtils.isEmpty(config.shareLogo)) {
            thumbnail = config.shareLogo;
        }

        share.setThumb(thumbnail);
        TMShareUtil.getInstance(this).shareLink(share, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    private void getSetting() {
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        // Fixes text zoom at 100 percent, so the page is not scaled by the text size setting.
        webSettings.setTextZoom(100);
        //大视图模式
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
    }

    @Override
    public void onPause() {
        // AgentWeb is paused before the base class; the same order applies in onResume and
        // onDestroy.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
