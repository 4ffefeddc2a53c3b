package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

/**
 * The same crop with rounded corners, under the name the live lists use.
 */
public class RoundedCornersTransform2 extends com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform {
    public RoundedCornersTransform2(Context context, float radius, CornerType cornerType) {
        super(context, radius, cornerType);
    }
}
