/*
 * Tab title that fades between a normal and a selected colour as pages slide. An outside
 * setTextColor call also becomes the normal colour, while colour changes made during onLeave and
 * onEnter are kept out of it, as mBlending marks.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title in its text colour that takes the clip colour as its page comes in.
 */
public class ClipPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * True only while the base class's onLeave or onEnter runs; try/finally clears it even if that
     * call throws.
     */
    private boolean mBlending;

    public ClipPagerTitleView(Context context, Typeface typeface) {
        super(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (!mBlending) {
            setNormalColor(color);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        mBlending = true;
        try {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
        } finally {
            mBlending = false;
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        mBlending = true;
        try {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
        } finally {
            mBlending = false;
        }
    }

    /**
     * The clip colour is the selected colour the title takes on as its page comes in.
     */
    public void setClipColor(int color) {
        setSelectedColor(color);
    }
}
