/*
 * Draws grouped list decorations for a RecyclerView: a taller sticky band above the first item of
 * each group and a thin divider above every other item. Subclasses decide grouping and do the
 * painting. getItemOffsets reserves the space, onDraw paints dividers beneath the items, and
 * onDrawOver paints group headers over them, with a header always pinned at the top for the first
 * visible child. With a DelegateAdapter, rows past the wrapped adapter are ignored, and the group
 * hooks receive the wrapped adapter with the same position.
 */
package me.bravanex.android.rvhelper.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;

/**
 * 多类别分割线
 */

public abstract class AbstractSticky<T extends RecyclerView.Adapter> extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels above an item that does not start a group.
     */
    protected int dividerHeight;
    /**
     * Gap in pixels above a group's first item, and the height of every header band.
     */
    protected int stickyHeight;

    public AbstractSticky(int dividerHeight, int stickyHeight) {
        this.dividerHeight = dividerHeight;
        this.stickyHeight = stickyHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Rows past the wrapped adapter get no space and reach none of the hooks.
        if (Utils.isDelegateData(adapter, position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        T realAdapter;
        if (adapter instanceof DelegateAdapter) {
            realAdapter = (T) ((DelegateAdapter) adapter).getAdapter();
        } else {
            realAdapter = (T) parent.getAdapter();
        }

        // A skipped item returns before outRect is written, so it keeps whatever offsets it
        // already had.
        if (skipDraw(realAdapter, position)) {
            return;
        }

        if (isFirstInGroup(realAdapter, position)) {
            outRect.top = stickyHeight;
        } else {
            outRect.top = dividerHeight;
        }
    }

    /**
     * Hook to exclude positions from spacing and painting; by default every position is included.
     */
    protected boolean skipDraw(T adapter, int position) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (Utils.isDelegateData(adapter, position)) {
                continue;
            }

            T realAdapter = (T) Utils.getRealAdapter(adapter);
            if (skipDraw(realAdapter, position)) {
                continue;
            }

            // The topmost child and group starts get no divider here, because onDrawOver covers
            // that area with a header band.
            if (i == 0 || isFirstInGroup(realAdapter, position)) {
                super.onDraw(canvas, parent, state);
                continue;
            }

            // The divider fills the gap that getItemOffsets reserved just above the child's top
            // edge.
            final int top = view.getTop() - dividerHeight;
            final int bottom = view.getTop();
            onDrawDivider(canvas, realAdapter, position, left, top, right, bottom);

        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (Utils.isDelegateData(adapter, position)) {
                continue;
            }

            T realAdapter = (T) Utils.getRealAdapter(adapter);
            if (skipDraw(realAdapter, position)) {
                continue;
            }

            // The first visible child always gets a header pinned at y 0. If it is the last item
            // of its group, the header moves up with it. With a bottom of 30 and stickyHeight 50,
            // top = min(-20, 0) = -20, so the band spans -20..30 and slides off as the next group
            // arrives.
            if (i == 0) {
                int top = 0;

                if (isLastInGroup(realAdapter, position)) {
                    top = Math.min(view.getBottom() - stickyHeight, top);
                }

                int bottom = top + stickyHeight;
                onDrawSticky(canvas, realAdapter, position, left, top, right, bottom);
                continue;
            }

            // Headers for the other group starts sit in the gap reserved above them.
            if (isFirstInGroup(realAdapter, position)) {
                int top = view.getTop() - stickyHeight;
                int bottom = view.getTop();
                onDrawSticky(canvas, realAdapter, position, left, top, right, bottom);
                continue;
            }

            super.onDrawOver(canvas, parent, state);
        }
    }

    protected abstract boolean isFirstInGroup(T adapter, int position);

    /**
     * Only consulted for the topmost visible child, to let its pinned header scroll away at the
     * end of its group.
     */
    protected abstract boolean isLastInGroup(T adapter, int position);

    protected abstract void onDrawDivider(Canvas canvas, T adapter, int position,
                                          int left, int top, int right, int bottom);

    protected abstract void onDrawSticky(Canvas canvas, T adapter, int position,
                                         int left, int top, int right, int bottom);
}
