/*
 * Gives each cell left and right offsets from its column, so every column loses the same width
 * while adjacent cells end up exactly spacing apart. The column is the adapter position modulo
 * spanCount, which assumes each item takes one span.
 */
package com.quavovik.tm_own_find.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距：同一行的格子之间留 spacing（像素）。includeEdge 时左右两侧也留；includeVertical 时行与行之间也留
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeVertical;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeVertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeVertical = includeVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 30, 20, 10 and
            // right 10, 20, 30. Each inner gap is 30 and each cell loses 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // In the same example without edges, lefts are 0, 10, 20 and rights are 20, 10, 0. The
            // outer edges are 0, the inner gaps 30, and each cell loses 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        // The first row gets no top offset, so spacing appears between rows but not above the
        // grid.
        if (includeVertical && position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
