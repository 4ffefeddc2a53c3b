// Stand-in for UCrop (com.kevin.crop): reads the cropped image's uri from a crop screen's result.
package com.kevin.crop;

import android.content.Intent;
import android.net.Uri;

public final class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
