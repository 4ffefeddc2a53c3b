/*
 * Keeps one AbsFloatingView for each Activity in a map. When an Activity starts while the view is
 * enabled, it creates the configured class reflectively and adds the view's root to a
 * FloatingContainer shared within that Activity's decor view. Each later lifecycle call reaches
 * that Activity's view and then reapplies the enable flag as VISIBLE or GONE. Destroying the
 * Activity tears the view down and removes its map entry.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnevex.fc.musicplayer.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 生命周期管理
 */
public class NormalFloatingViewManager implements FloatingManagerInterface {
    /**
     * This starts out false, so no view is created until setEnable or setEnableNow passes true.
     */
    private boolean mEnable;

    /**
     * Keyed by Activity instance; the entry is removed in onActivityDestroy.
     */
    private Map<Activity, AbsFloatingView> mActivityFloatingViews;
    private Class<? extends AbsFloatingView> mFloatingViewClass;

    public NormalFloatingViewManager(final Class<? extends AbsFloatingView> floatingViewClass) {
        mFloatingViewClass = floatingViewClass;
        mActivityFloatingViews = new HashMap<>();
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStart(Activity activity) {
        // Creation is a no-op when a view already exists or the flag is off, so repeated starts
        // reuse the same view.
        createFloatingView(activity);
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onStart();
            // hideShow runs after the view's own callback, so the enable flag decides the final
            // visibility.
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onResume();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            // onPause sets the root to INVISIBLE, but when the flag is on, the hideShow that
            // follows sets it back to VISIBLE, so it ends up hidden only when disabled.
            floatingView.onPause();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.onStop();
            hideShow(floatingView, mEnable);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView != null) {
            floatingView.performDestroy();

            // The entry is removed only after teardown, so a new Activity instance gets a fresh
            // view.
            mActivityFloatingViews.remove(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void notifyBackground() {
    }

    @Override
    public void notifyForeground() {
    }

    @Override
    public AbsFloatingView getFloatingView(Activity activity) {
        return mActivityFloatingViews.get(activity);
    }

    @Override
    public void setEnableNow(Activity activity, boolean enable) {
        mEnable = enable;

        AbsFloatingView floatingView = getFloatingView(activity);
        // Enabling with no view creates one right away; every other case only toggles visibility,
        // which hideShow skips when the view is null. Disabling keeps the view attached.
        if (enable && floatingView == null) {
            createFloatingView(activity);
        } else {
            hideShow(floatingView, enable);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        // This only stores the flag, which takes effect at the next lifecycle callback.
        mEnable = enable;
    }

    private void hideShow(AbsFloatingView floatingView, boolean show) {
        if (floatingView != null) {
            View rootView = floatingView.getRootView();
            if (rootView != null) {
                if (show) {
                    rootView.setVisibility(View.VISIBLE);
                } else {
                    rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void createFloatingView(Activity activity) {
        AbsFloatingView floatingView = getFloatingView(activity);
        if (floatingView == null && mFloatingViewClass != null) {
            if (mEnable) {
                try {
                    // newInstance needs an accessible no-arg constructor. On any failure the
                    // exception is printed and no map entry is added, so the next start tries
                    // again.
                    floatingView = mFloatingViewClass.newInstance();

                    //恢复位置
                    floatingView.updateViewLayout(true);
                    floatingView.performCreate(activity);

                    //添加容器，此处为Window的DecorView
                    FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
                    if (floatingView.getNormalLayoutParams() != null && floatingView.getRootView() != null) {
                        FrameLayout rootContainer = getFloatingContainer(content, floatingView);
                        rootContainer.addView(floatingView.getRootView(), floatingView.getNormalLayoutParams());
                    }

                    // The entry is stored even when the root or params are null, and in that case
                    // nothing was added to the container.
                    mActivityFloatingViews.put(activity, floatingView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param content        window decor view
     * @param floatingView   FloatingView
     * @return FloatingContainer
     */
    private FrameLayout getFloatingContainer(FrameLayout content, AbsFloatingView floatingView) {
        // A container already in this window is found by its id and reused. Its listener stays
        // bound to whichever view created it.
        FloatingContainer rootView = content.findViewById(R.id.floating_container_view_id);
        if (rootView != null) {
            return rootView;
        }

        rootView = new FloatingContainer(content.getContext());
        // Back presses and outside touches are both routed to the floating view's onKeyDown.
        rootView.setOnTouchOutFloatingViewListener(floatingView::onKeyDown);
        rootView.setId(R.id.floating_container_view_id);
        // MATCH_PARENT makes the container cover the whole decor view, which lets it see touches
        // anywhere in the window.
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewParams);

        content.addView(rootView);
        return rootView;
    }
}
