/*
 * Calls View.postOnAnimation, which runs the runnable on the next animation frame, behind an API
 * 16 target annotation.
 */
package com.pelnelix.ventures.plugins.multi_image_selector.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
