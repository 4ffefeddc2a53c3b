package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title in its text colour that takes the clip colour as its page comes in.
 */
public class ClipPagerTitleView extends ColorTransitionPagerTitleView {
    public ClipPagerTitleView(Context context, Typeface typeface) {
        super(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        setNormalColor(color);
    }

    public void setClipColor(int color) {
        setSelectedColor(color);
    }
}
