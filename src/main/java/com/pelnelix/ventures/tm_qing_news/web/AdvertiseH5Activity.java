/*
 * Opens a web page passed in the intent inside an AgentWeb view, under a title bar with back and
 * share buttons. The url, title, thumbnail and description extras are read once in onCreate and
 * kept in fields. The share button builds a link share from them, and the web view's pause, resume
 * and destroy calls are forwarded from the activity lifecycle.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

import java.util.HashMap;

public class AdvertiseH5Activity extends TMActivity {

    private AgentWeb mAgentWeb;
    // 链接地址 标题 描述 logo
    private String loadUrl;
    private String title;
    private String thumbnail;
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_h5);
        // The title bar is set up before the icons are looked up and tinted, so both icons sit
        // inside the prepared container.
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        // 后退
        ImageView iv_back = findViewById(R.id.iv_back);
        // 分享
        ImageView share = findViewById(R.id.share);
        CommonUtils.setImageColor(iv_back);
        CommonUtils.setImageColor(share);

        iv_back.setOnClickListener(view -> finish());
        share.setOnClickListener(view -> share());

        FrameLayout common_content_ll = findViewById(R.id.common_content_ll);
        // Any of these extras may be absent and then stays null; loadUrl is loaded as given, and
        // share() falls back only for the description.
        loadUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        thumbnail = getIntent().getStringExtra("thumbnail");
        description = getIntent().getStringExtra("description");

        // The web view fills the container (-1 is MATCH_PARENT), shows a thin blue progress line,
        // and asks the user before leaving for another app's page.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(common_content_ll, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(Color.argb(255, 20, 121, 215), 2)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(loadUrl);
        // Settings are applied after go() has built the AgentWeb, since they are read from that
        // instance.
        getSetting();
    }

    private void share() {
        // An empty or missing description is replaced by the title. The local title copy shadows
        // the field only for readability inside this method.
        String description = TextUtils.isEmpty(this.description) ? title : this.description;
        String title = this.title;

        TMLinkShare share = new TMLinkShare();
        share.setDescription(description);
        share.setTitle(title);
        share.setUrl(loadUrl);

        // 获取下设置中的分享图标
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // A share logo from the app config takes precedence over the intent thumbnail and is
        // written back into the field, so later shares keep it too.
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            thumbnail = config.shareLogo;
        }
        share.setThumb(thumbnail);

        // Only a successful share produces output, a debug log line.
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

    /**
     * 初始化WebView设置
     */
    private void getSetting() {
        WebSettings mWebSettings = mAgentWeb.getAgentWebSettings().getWebSettings();

        // 字体
        mWebSettings.setTextZoom(100);
        //将图片调整到适合webview的大小
        mWebSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        mWebSettings.setLoadWithOverviewMode(true);
        //支持缩放
        mWebSettings.setSupportZoom(true);
    }


    @Override
    public void onPause() {
        // The web view is paused before the activity and resumed before it returns, so page
        // scripts and media follow the screen's visibility.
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
