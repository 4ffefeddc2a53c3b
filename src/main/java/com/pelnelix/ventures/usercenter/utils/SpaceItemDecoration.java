/*
 * Adds a gap after every RecyclerView item except the last, on the right or the bottom depending
 * on orientation.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：orientation 为 0 时横向（右侧留空），为 1 时纵向（下方留空）；最后一项不留
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // No gap is added when there is no adapter, the view is unbound, or it is the last item.
        // With 5 items, positions 0–3 get the gap and position 4 does not.
        if (adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1) {
            return;
        }
        // Any orientation other than 0 is treated as vertical.
        if (orientation == 0) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
