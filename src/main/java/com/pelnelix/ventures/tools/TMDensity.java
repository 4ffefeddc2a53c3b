/*
 * Converts dp values to rounded pixel counts.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;

public class TMDensity {

    /**
     * dp 转 px
     */
    public static int dipToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
