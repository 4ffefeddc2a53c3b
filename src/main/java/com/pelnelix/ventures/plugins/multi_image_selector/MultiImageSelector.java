/*
 * Builder for the image picker. Its setters store options whose defaults are a camera button, no
 * automatic camera, up to 9 images and multi mode. start passes them as extras to
 * MultiImageSelectorActivity and waits for its result.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Options of the image selector; start opens MultiImageSelectorActivity, whose result holds the
 * chosen file paths under "select_result".
 */
public class MultiImageSelector {
    private boolean showCamera = true;
    private boolean startCamera = false;
    private int count = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * context is not used; both factories return a new builder with the defaults.
     */
    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector startCamera(boolean start) {
        startCamera = start;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("start_camera", startCamera);
        // The extra keys must match the ones MultiImageSelectorActivity reads; count only limits
        // multi mode, because single mode returns on the first tap.
        intent.putExtra("max_select_count", count);
        intent.putExtra("select_count_mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }
}
