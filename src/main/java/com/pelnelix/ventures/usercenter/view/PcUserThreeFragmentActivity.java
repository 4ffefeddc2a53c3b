/*
 * Hosts a single fragment, titled 爆料, that is created by reflection from a class name string and
 * placed in the user_center_ll container. The fragment gets a bundle asking it to show its back
 * button. The activity itself finishes when back_rl is tapped.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.utils.StatusBarUtil;

public class PcUserThreeFragmentActivity extends UCBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_three_fragment);

        ((TextView)findViewById(R.id.title_tv)).setText("爆料");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON,true);
        // The fragment class is resolved by name at runtime.
        Fragment nativeFragment = Fragment.instantiate(this,"hlhj.fhp.burst.fragment.BurstFgm");
        nativeFragment.setArguments(bundle);
        // Adding only on first creation avoids stacking a second copy, because the fragment
        // manager restores the existing fragment after recreation.
        if (savedInstanceState == null) {
            transaction.add(R.id.user_center_ll, nativeFragment);
            transaction.commit();
        }
        StatusBarUtil.translucentStatusBar(this, true);

    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int viewId = v.getId();
        // Only back_rl is handled; every other click goes only to the tracker and the base class.
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL = (RelativeLayout) findViewById(R.id.base_header_rl);
    }
}
