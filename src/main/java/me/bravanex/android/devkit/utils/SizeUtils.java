package me.bravanex.android.devkit.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class SizeUtils {

    /**
     * Rounds to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
