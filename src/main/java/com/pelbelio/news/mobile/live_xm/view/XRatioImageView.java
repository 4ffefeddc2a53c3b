package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image whose height follows its width by a ratio (the news module's RatioImageView).
 */
public class XRatioImageView extends com.pelnelix.ventures.tm_qing_news.widget.RatioImageView {
    public XRatioImageView(Context context) {
        super(context);
    }

    public XRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
