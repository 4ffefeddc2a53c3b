/*
 * Contract that FloatingViewManager calls into: one method per activity lifecycle event, each
 * given the activity it concerns, plus getFloatingView to fetch the view of a given activity, two
 * enable switches (setEnableNow for one activity, setEnable without one), and background and
 * foreground notices that take no arguments.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle events and switches that FloatingViewManager forwards to the manager doing
 * the work (NormalFloatingViewManager).
 */
public interface FloatingManagerInterface {

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    AbsFloatingView getFloatingView(Activity activity);

    void setEnableNow(Activity activity, boolean isEnable);

    void setEnable(boolean enable);

    void notifyBackground();

    void notifyForeground();
}
