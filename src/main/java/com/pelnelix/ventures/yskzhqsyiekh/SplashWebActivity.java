/*
 * Shows a launch advertisement page: the link and name come from intent extras, the name becomes
 * the header title and the link loads in a web fragment. The right header icon shares the link,
 * with the stored logo as thumbnail. The back key or the back header opens UserProtocolActivity
 * with isTop false and finishes this activity, so the ad does not stay in the back stack.
 */
package com.pelnelix.ventures.yskzhqsyiekh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.UserProtocolActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class SplashWebActivity extends TMActivity implements View.OnClickListener {
    private TextView titleTv;
    private ImageView right_iv;
    private String launchAdvertisingName = "";//名称
    private String launchAdvertisingLinksAndroid = "";//链接网址
    private WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_web);
        // The header takes the theme colour string stored in preferences; Color.parseColor throws
        // if that string is not a valid colour.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        //获取网址
        launchAdvertisingLinksAndroid = getIntent().getStringExtra("launchAdvertisingLinksAndroid");
        getIntent().getStringExtra("launchAdvertisingTitleAndroid");
        launchAdvertisingName = getIntent().getStringExtra("launchAdvertisingName");


        titleTv = (TextView) findViewById(R.id.title_tv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        right_iv.setOnClickListener(this);


        titleTv.setText(launchAdvertisingName);
        // Adds the web fragment only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second page.
        if (savedInstanceState == null) {
            init(launchAdvertisingLinksAndroid);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_rl:
                Intent intent = new Intent(this, UserProtocolActivity.class);
                intent.putExtra("isTop", false);
                startActivity(intent);
                this.finish();
                break;
            case R.id.right_iv:
                goToSharAd();
                break;
        }
    }


    private void goToSharAd() {
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setTitle(launchAdvertisingName);
        tmLinkShare.setDescription(launchAdvertisingName);
        // The thumbnail is set only when the stored local_logo value is non-empty; otherwise it is
        // left unset.
        String thumb = getSharedPreferences("local_logo", MODE_PRIVATE).getString("local_logo", "");
        if (!TextUtils.isEmpty(thumb)) {
            tmLinkShare.setThumb(thumb);
        }
        tmLinkShare.setUrl(launchAdvertisingLinksAndroid);
        TMShareUtil.getInstance(this).shareLink(tmLinkShare);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserProtocolActivity.class);
        intent.putExtra("isTop", false);
        startActivity(intent);
        this.finish();
    }


    /**
     * 初始化
     */
    private void init(String url) {
        Bundle tmBundle = new Bundle();
        // Absolute http or https links load as given; any other value is appended to BASE_URL, so
        // "/ad/1" loads BASE_URL + "/ad/1". url must not be null, since startsWith is called on
        // it.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            tmBundle.putString("load_url", url);
        } else {
            tmBundle.putString("load_url", TMServerConfig.BASE_URL + url);
        }
        Fragment fragment = TMWebFragment.newInstance(tmBundle);
        FragmentManager manager = this.getSupportFragmentManager();
        manager.beginTransaction().add(R.id.fragment_web, fragment).commit();
    }
}
