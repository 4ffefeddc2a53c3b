package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

/**
 * Crops to the view and rounds the corners of one side (the news module's).
 */
public class RoundedCornersTransform extends com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform {
    public RoundedCornersTransform(Context context, float radius, CornerType cornerType) {
        super(context, radius, cornerType);
    }
}
