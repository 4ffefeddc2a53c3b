/*
 * Shows the account cancellation agreement in a WebView under a fixed title, loading the page
 * address that HtmlUtil.getCancellation supplies; clicking the back area closes the screen.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.utils.HtmlUtil;

public class AccountCancellationAgrementActivity extends UCBaseActivity implements View.OnClickListener {
    private WebView about_us_content_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_agreement);
        getIntent();
        about_us_content_tv = findViewById(R.id.about_us_content_tv);
        TextView tv = findViewById(R.id.title_tv);
        tv.setText("帐号注销须知");
        getAboutUsArticle();

    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        // The parent's click handling runs first, then a click on back_rl finishes this screen.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout relativeLayout = findViewById(R.id.base_header_rl);

    }


    /**
     * 加载帐号注销须知页面
     */
    private void getAboutUsArticle() {

        // Loading starts from onCreate as soon as the view is found, with no load-error handling
        // in this class.
        about_us_content_tv.loadUrl(HtmlUtil.getCancellation(this));
    }
}
