/*
 * Gives each cell of a staggered grid left and right insets. Between neighbouring columns the
 * insets add up to one space, and at both outer edges the inset is one space; every cell also gets
 * one space below it.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps of space px between the columns and rows of a staggered grid of spanCount columns.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public StaggeredDividerItemDecoration(Context context, int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = 0;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Column c of n gets space*(n-c)/n on the left and space*(c+1)/n on the right; with n 2
        // and space 20, column 0 gets 20 and 10 and column 1 gets 10 and 20, so each gap is 20,
        // though integer division can lose a pixel. Views without staggered layout params count as
        // column 0.
        outRect.left = space * (spanCount - column) / spanCount;
        outRect.right = space * (column + 1) / spanCount;
        outRect.bottom = space;
    }
}
