/*
 * Hosts the user center as a standalone screen: it sets the layout and, only on a fresh start,
 * adds a UserCenterNew2Fragment whose arguments ask it to show a back button.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;

import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;

/**
 * 用户中心（隐式 action <包名>.usercenter.UCMain）：单独打开时承载 UserCenterNew2Fragment，带返回按钮
 */
public class UserCenterActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // Restored instances get their fragment back from the fragment manager.
        if (savedInstanceState == null) {
            UserCenterNew2Fragment fragment = new UserCenterNew2Fragment();
            Bundle bundle = new Bundle();
            // Arguments are kept across recreation, so a fragment the system restores still sees
            // this flag.
            bundle.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);
            fragment.setArguments(bundle);
            // The container id comes from activity_user_center, which is why setContentView has to
            // run first.
            getSupportFragmentManager().beginTransaction().add(R.id.user_center_fl, fragment).commit();
        }
    }
}
