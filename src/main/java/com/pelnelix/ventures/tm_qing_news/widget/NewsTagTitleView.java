/*
 * Wraps a MagicIndicator pager title view in a padded FrameLayout and forwards the measurement and
 * selection callbacks to it. Selecting an item gives the inner view a rounded background in the
 * theme color, and deselecting it gives a white one. The left and right content positions are
 * shifted by this frame's own left, so the indicator gets positions in the parent's coordinates;
 * top and bottom are returned as the inner view gives them. Padding comes from the marginRespList
 * entry at index when a list is supplied, otherwise from fixed dp values. setThemeColor has to run
 * before selection, since the color is read when onSelected builds the drawable.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnelix.ventures.tm_qing_news.pojo.IndicatorMarginResp;

import java.util.ArrayList;
import java.util.List;

import me.bravanex.android.devkit.QuickDrawable;
import me.bravanex.android.devkit.utils.SizeUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class NewsTagTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    private IMeasurablePagerTitleView mInnerPagerTitleView;
    /**
     * Read only in onSelected. If never set it stays 0, which as an ARGB color is fully
     * transparent.
     */
    private int mThemeColor;

    /**
     * Defaults to an empty list, so the XML constructors take the fallback padding in init.
     */
    private List<IndicatorMarginResp> marginRespList = new ArrayList<IndicatorMarginResp>();

    public NewsTagTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsTagTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewsTagTitleView(@NonNull Context context, List<IndicatorMarginResp> marginRespList, int index) {
        super(context);
        this.marginRespList = marginRespList;
        // index is assigned before init because init reads marginRespList.get(index). It must be a
        // valid position in a non-empty list.
        this.index = index;
        init(context);
    }


    /**
     * Only the three-argument constructor sets this field. The other constructors leave it 0, but
     * their empty list means it is never read.
     */
    private int index;

    private void init(Context context) {

        if (marginRespList.size() > 0) {
            // leftMargin and rightMargin are passed as raw pixels with no dp conversion, while top
            // and bottom are 10dp.
            setPadding(marginRespList.get(index).leftMargin, SizeUtils.dp2px(context, 10), marginRespList.get(index).rightMargin, SizeUtils.dp2px(context, 10));
        } else {
            // Without margin data the sides get 3dp and the top and bottom 10dp.
            setPadding(SizeUtils.dp2px(context, 3), SizeUtils.dp2px(context, 10), SizeUtils.dp2px(context, 3), SizeUtils.dp2px(context, 10));
        }
    }


    public void setThemeColor(int themeColor) {
        mThemeColor = themeColor;
    }

    public void setInnerTitleView(IMeasurablePagerTitleView titleView) {
        // Setting the same instance again is a no-op. Otherwise the old child is removed and the
        // new one fills the frame. A title view that is not a View is kept for the callbacks but
        // not displayed.
        if (mInnerPagerTitleView != titleView) {
            mInnerPagerTitleView = titleView;

            removeAllViews();
            if (mInnerPagerTitleView instanceof View) {
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView((View) mInnerPagerTitleView, lp);
            }
        }
    }

    @Override
    public int getContentLeft() {
        int v = 0;
        if (mInnerPagerTitleView != null) {
            v = mInnerPagerTitleView.getContentLeft();
        }
        // Example: a frame at left 100 whose inner content starts at 12 reports 112. With no inner
        // view it reports the frame's own left.
        return getLeft() + v;
    }

    @Override
    public int getContentTop() {
        int v = 0;
        if (mInnerPagerTitleView != null) {
            v = mInnerPagerTitleView.getContentTop();
        }
        // Not offset by getTop, unlike the left and right values.
        return v;
    }

    @Override
    public int getContentRight() {
        int v = 0;
        if (mInnerPagerTitleView != null) {
            v = mInnerPagerTitleView.getContentRight();
        }
        return getLeft() + v;
    }

    @Override
    public int getContentBottom() {
        int v = 0;
        if (mInnerPagerTitleView != null) {
            v = mInnerPagerTitleView.getContentBottom();
        }
        return v;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onSelected(index, totalCount);
        }
        if (mInnerPagerTitleView instanceof View) {
            // A new drawable with 14dp corners is built on every selection, in the color last
            // given to setThemeColor.
            Drawable drawable = new QuickDrawable().color(mThemeColor)
                    .corner(SizeUtils.dp2px(getContext(), 14)).build();
            ((View) mInnerPagerTitleView).setBackground(drawable);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onDeselected(index, totalCount);
        }
        if (mInnerPagerTitleView instanceof View) {
            // Deselection swaps in a white rounded background of the same radius, so the pill
            // shape stays and only its color changes.
            Drawable drawable = new QuickDrawable().color(Color.WHITE)
                    .corner(SizeUtils.dp2px(getContext(), 14)).build();
            ((View) mInnerPagerTitleView).setBackground(drawable);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Scroll progress is only forwarded; the background changes only in onSelected and
        // onDeselected.
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }
}
