package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title in the theme colour when selected.
 */
public class PagerTitleView extends ColorTransitionPagerTitleView {
    public PagerTitleView(Context context, int themeColor) {
        super(context);
        setSelectedColor(themeColor);
    }
}
