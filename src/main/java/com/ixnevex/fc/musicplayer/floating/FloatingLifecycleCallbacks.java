/*
 * Forwards every Activity lifecycle event from the Application to the FloatingViewManager
 * singleton. It counts started Activities so that the manager hears about the whole app moving to
 * the foreground or the background, not each Activity switch. On resume outside normal mode it
 * requires the overlay permission first, and asks for it at most once.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixnevex.fc.musicplayer.util.PermissionUtil;

/**
 * 1、每个 activity 对于的生命周期处理；
 * 2、权限申请
 */
public class FloatingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * An instance flag, so the toast and the request happen at most once for each registered
     * callbacks object.
     */
    private boolean sHasRequestPermission = false;
    private int mStartedActivityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        FloatingViewManager.getInstance().onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FloatingViewManager.getInstance().onActivityStart(activity);

        // A count going from 0 to 1 means the app has just come to the foreground; the check comes
        // before the increment.
        if (mStartedActivityCount == 0) {
            FloatingViewManager.getInstance().notifyForeground();
        }
        mStartedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Normal mode shows the view without checking. The other mode forwards the resume only
        // when overlays are allowed, and otherwise asks for permission.
        if (FloatingViewManager.getInstance().isIsNormalFloatMode()) {
            FloatingViewManager.getInstance().onActivityResume(activity);
        } else {
            if (PermissionUtil.canDrawOverlays(activity)) {
                FloatingViewManager.getInstance().onActivityResume(activity);
            } else {
                requestPermission(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FloatingViewManager.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FloatingViewManager.getInstance().onActivityStop(activity);

        // The decrement comes before the check, so reaching 0 means the last visible Activity has
        // just stopped.
        mStartedActivityCount--;
        if (mStartedActivityCount == 0) {
            FloatingViewManager.getInstance().notifyBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FloatingViewManager.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        FloatingViewManager.getInstance().onActivityDestroy(activity);
    }

    private void requestPermission(Context context) {
        if (!PermissionUtil.canDrawOverlays(context) && !sHasRequestPermission) {
            Toast.makeText(context, "需要权限才能正常使用", Toast.LENGTH_SHORT).show();
            PermissionUtil.requestDrawOverlays(context);
            sHasRequestPermission = true;
        }
    }
}
