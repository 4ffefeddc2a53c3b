/*
 * Converts dp to pixels using screen density and adds 0.5 before truncating: 3dp at density 1.5
 * gives 4.5 + 0.5, so 5px.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
