/*
 * Spaces the items of a vertical list with a divider band of configurable height above each item,
 * optionally including the first. The setters return this for chaining. getItemOffsets reserves
 * the band, and the final onDraw computes its rectangle and passes it to onDrawDivider, which
 * subclasses override to paint, since the base version draws nothing.
 */
package me.bravanex.android.rvhelper.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;

/**
 * 列表分割线
 */

public class ListDivider extends RecyclerView.ItemDecoration {

    protected int mDividerHeight;
    protected int mMarginStart, mMarginEnd;
    /**
     * When false, position 0 gets neither space nor a divider.
     */
    protected boolean mNeedTop;

    public ListDivider setDividerHeight(int dividerHeight) {
        this.mDividerHeight = dividerHeight;
        return this;
    }

    public ListDivider setMarginStart(int marginStart) {
        this.mMarginStart = marginStart;
        return this;
    }

    public ListDivider setMarginEnd(int marginEnd) {
        this.mMarginEnd = marginEnd;
        return this;
    }

    public ListDivider needTop(boolean needTop) {
        this.mNeedTop = needTop;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Rows a DelegateAdapter holds past its wrapped adapter get no gap.
        if (Utils.isDelegateData(adapter, position)) {
            outRect.set(0, 0, 0, 0);
        } else {
            if (mNeedTop) {
                outRect.top = mDividerHeight;
            } else {
                if (position != 0) {
                    outRect.top = mDividerHeight;
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {

            View view = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(view);
            if (Utils.isDelegateData(adapter, position) || (!mNeedTop && position == 0)) {
                continue;
            }

            // The band covers the gap left above the child, inset by the margins. For a 1080-wide
            // parent with no padding and margins of 32 and 16, it spans x 32..1064.
            final int top = view.getTop() - mDividerHeight;
            final int bottom = view.getTop();

            // Subclasses get the wrapped adapter when there is one, with the position unchanged.
            if (adapter instanceof DelegateAdapter) {
                RecyclerView.Adapter realAdapter = ((DelegateAdapter) adapter).getAdapter();
                onDrawDivider(canvas, realAdapter, position,
                        left + mMarginStart, top, right - mMarginEnd, bottom);
            } else {
                onDrawDivider(canvas, adapter, position,
                        left + mMarginStart, top, right - mMarginEnd, bottom);
            }

        }
    }

    /**
     * Hook to paint one divider inside the given rectangle.
     */
    protected void onDrawDivider(Canvas canvas, RecyclerView.Adapter adapter, int position,
                                 int left, int top, int right, int bottom) {
    }

}
