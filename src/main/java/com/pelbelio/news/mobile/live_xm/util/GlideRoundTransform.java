package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

/**
 * Rounded corners of dp size (the news module's).
 */
public class GlideRoundTransform extends com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform {
    public GlideRoundTransform(Context context, int dp) {
        super(context, dp);
    }
}
