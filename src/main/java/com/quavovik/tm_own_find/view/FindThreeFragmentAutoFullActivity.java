/*
 * Runs the normal third-level page setup, hides the base header if the layout has one, and makes
 * the status bar translucent so the page reaches the top of the screen.
 */
package com.quavovik.tm_own_find.view;

import android.os.Bundle;
import android.view.View;

import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.quavovik.tm_own_find.R;

/**
 * 全屏的三级页面：与 FindThreeFragmentActivity 相同，但不显示标题栏，页面延伸到状态栏下
 */
public class FindThreeFragmentAutoFullActivity extends FindThreeFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View header = findViewById(R.id.base_header_rl);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        TMStatusBarUtil.translucentStatusBar(this, true);
    }
}
