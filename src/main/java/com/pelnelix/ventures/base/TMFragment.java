/*
 * Base fragment that keeps itself registered with TMThemeManager while it exists, sends theme
 * changes to an overridable initTheme, reports clicks to AutoTrackerAgent and leaves back presses
 * unconsumed.
 */
package com.pelnelix.ventures.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;

public class TMFragment extends Fragment implements TMThemeManager.OnThemeChangeListener, View.OnClickListener, BackPressListener {

    /**
     * Always builds a plain TMFragment carrying args, whatever class it is called through.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new TMFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here, and again whenever the view is recreated.
        TMThemeManager.registerThemeChangeListener(this);
        super.onCreate(savedInstanceState);

    }

    /**
     * 更换主题时在此处理
     */
    @Override
    public void onThemeChanged() {
        // Sends theme changes to initTheme, which is empty here, so subclasses supply the styling.
        initTheme();
    }

    /**
     * 初始化主题
     */
    protected void initTheme() {

    }
    @Override
    public void onClick(View view) {
        // Subclasses that override onClick need to call super to keep click reporting.
        AutoTrackerAgent.onViewClick(view);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        TMThemeManager.unregisterThemeChangeListener(this);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removing before adding avoids stacking a second registration onto the one made in
        // onCreate.
        TMThemeManager.unregisterThemeChangeListener(this);
        TMThemeManager.registerThemeChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also unregistered when the view is torn down. A fragment whose view is recreated without
        // a new onCreate registers again in onViewCreated.
        TMThemeManager.unregisterThemeChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onBackPress() {
        // Returns false, so the back press is not consumed unless a subclass overrides this.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
