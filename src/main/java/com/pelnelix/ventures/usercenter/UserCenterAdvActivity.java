/*
 * Opens a web page inside a TMWebFragment under a header whose colour comes from the stored theme
 * colour. The title and link arrive as intent extras, and a relative link is resolved against the
 * server base URL.
 */
package com.pelnelix.ventures.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

public class UserCenterAdvActivity extends UCBaseActivity {
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and before any content view, as
        // Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);

        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // colour it can parse.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

        String url = getIntent().getStringExtra("launchAdvertisingLinksAndroid");
        String title = getIntent().getStringExtra("launchAdvertisingTitleAndroid");
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(title);
        // After recreation the FragmentManager restores the web fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            init(url);
        }
        initTheme();
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    private void init(String url) {
        Bundle bundle = new Bundle();
        // Expects a non-null url; for example, "/a.html" loads TMServerConfig.BASE_URL +
        // "/a.html".
        if (url.startsWith("http://") || url.startsWith("https://")) {
            bundle.putString("load_url", url);
        } else {
            bundle.putString("load_url", TMServerConfig.BASE_URL + url);
        }
        Fragment webFragment = TMWebFragment.newInstance(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
                .add(R.id.fragment_web, webFragment)
                .commit();

    }
}
