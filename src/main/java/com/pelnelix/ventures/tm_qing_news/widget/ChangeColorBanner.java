package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bravanex.android.banner.Banner;

/**
 * The banner whose pages carry head colours (the page tells its colour as it slides in); the
 * paging itself is the Banner's.
 */
public class ChangeColorBanner extends Banner {
    public ChangeColorBanner(@NonNull Context context) {
        super(context);
    }

    public ChangeColorBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
