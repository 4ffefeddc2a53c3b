/*
 * Tab title view that switches text size on selection, 15dp normally and 18dp while selected, on
 * top of the base class's colour change.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that grows when selected (18dp against 15dp), for highlighted channels.
 */
public class ChangeSizeTitleView extends ColorTransitionPagerTitleView {
    public ChangeSizeTitleView(Context context) {
        super(context);
        // Starts at the deselected size so tabs not yet selected match the others.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }
}
