/*
 * Follows the device's physical rotation and asks the activity for the matching screen
 * orientation: portrait, landscape, reverse landscape or reverse portrait. As an
 * OrientationEventListener, it receives readings only between enable() and disable().
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class XOrientationListener extends OrientationEventListener {
    private Activity activity;

    public XOrientationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // Each reading is in degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device
        // lies flat. -1 and the exact borders 45, 135, 225 and 315 fall in no range, so they
        // change nothing.
        if (activity != null) {
            int requestedOrientation = activity.getRequestedOrientation(); // 获取当前页面横竖屏状态

            // -999 means no change. The orientation is set only when the new one differs from the
            // one already requested, so repeated readings in the same range do not request it
            // again.
            int orientation = -999;
            if (((rotation >= 0) && (rotation < 45)) || (rotation > 315)) {       //设置竖屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        && rotation != 9) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }

            } else if (((rotation > 225) && (rotation < 315))) { //设置横屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }

            } else if (((rotation > 45) && (rotation < 135))) { // 设置反横屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }

            } else if (((rotation > 135) && (rotation < 225))) { // 设置反竖屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }

            }

            if (orientation != -999)
                activity.setRequestedOrientation(orientation);

        }
    }

}
