/*
 * A pager title that adds scaling to the colour transition: each callback first lets the parent
 * change the colour, then sets both scale axes from the same percentage.
 */
package org.quavetor.app.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * The report home's column title: a colour-transition title (MagicIndicator's) that is full size
 * when its page is selected and shrinks to MIN_SCALE as the page leaves.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * The smallest scale, used for a title whose page is not selected.
     */
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    private void scale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // An enterPercent of 0.5 gives 0.75 + 0.25 × 0.5 = 0.875, and 1 gives full size.
        scale(MIN_SCALE + (1.0f - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirrors onEnter: a leavePercent of 0.5 gives 0.875, and 1 gives 0.75.
        scale(1.0f + (MIN_SCALE - 1.0f) * leavePercent);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // Selection and deselection snap straight to the end scales, with no transition.
        scale(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        scale(MIN_SCALE);
    }
}
