package com.pelbelio.news.mobile.live_xm.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the cropped picture's uri from CropActivity's result (OutputUri; absent when the crop failed).
 */
public final class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.pelbelio.news.mobile.live_xm.OutputUri";

    private UCrop() {
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
