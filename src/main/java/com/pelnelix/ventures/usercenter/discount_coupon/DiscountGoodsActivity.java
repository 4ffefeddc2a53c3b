/*
 * Shows a goods page inside a TMWebFragment, using the URL passed in the "url" intent extra, under
 * a header tinted with the theme color. Absolute http or https URLs are passed as they are;
 * anything else is appended to TMServerConfig.BASE_URL. The fragment is added only on first
 * creation.
 */
package com.pelnelix.ventures.usercenter.discount_coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.pelnelix.ventures.usercenter.R;

public class DiscountGoodsActivity extends TMActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs even before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        TMStatusBarUtil.translucentStatusBar(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_goods);

        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

        String goodsUrl = getIntent().getStringExtra("url");
        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second web fragment.
        if (savedInstanceState == null) {
            init(goodsUrl);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        int viewId = view.getId();
        if(viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the page at once instead of using the default back handling.
        finish();
    }


    private void init(String goodsUrl) {
        Bundle bundle = new Bundle();
        if(goodsUrl.startsWith("http://") || goodsUrl.startsWith("https://")) {
            bundle.putString("load_url", goodsUrl);
        } else {
            bundle.putString("load_url", TMServerConfig.BASE_URL + goodsUrl);
        }
        Fragment fragment = TMWebFragment.newInstance(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_web, fragment)
                .commit();
    }



}
