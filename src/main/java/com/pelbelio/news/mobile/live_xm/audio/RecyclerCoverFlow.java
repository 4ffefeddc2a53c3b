package com.pelbelio.news.mobile.live_xm.audio;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal strip of covers. The cover in the middle is the selected one: it is drawn full size
 * and in front, its neighbours smaller behind it, and a scroll or fling comes to rest with a cover
 * in the middle.
 */
public class RecyclerCoverFlow extends RecyclerView {

    /** Scale of a cover one cover width or more away from the middle. */
    private static final float MIN_SCALE = 0.8f;

    private int maxItemsLength;
    private int pendingPosition = NO_POSITION;

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerCoverFlow(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new CoverFlowLayoutManager(context));
        new LinearSnapHelper().attachToRecyclerView(this);
        // The first and last covers can reach the middle through the side padding set in onLayout.
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleChildren();
            }
        });
    }

    /** The number of covers in the flow; the selected position stays below it. */
    public void setMaxItemsLength(int length) {
        maxItemsLength = length;
    }

    /** The adapter position of the cover nearest the middle, 0 while none is laid out. */
    public int getSelectedPos() {
        View center = findCenterChild();
        int pos = center == null ? NO_POSITION : getChildAdapterPosition(center);
        if (pos == NO_POSITION) {
            return 0;
        }
        return maxItemsLength > 0 ? Math.min(pos, maxItemsLength - 1) : pos;
    }

    /** Before the first layout there is nothing to scroll: the cover is put in the middle then. */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getChildCount() == 0) {
            pendingPosition = position;
        } else {
            super.smoothScrollToPosition(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            int side = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (side != getPaddingLeft() || side != getPaddingRight() || pendingPosition != NO_POSITION) {
                // After this layout, the cover asked for, or else the one at the start (first
                // layout) or in the middle, is put in the middle.
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                int keep = pendingPosition != NO_POSITION ? pendingPosition
                        : getPaddingLeft() == 0 ? manager.findFirstVisibleItemPosition() : getSelectedPos();
                pendingPosition = NO_POSITION;
                post(() -> {
                    setPadding(side, getPaddingTop(), side, getPaddingBottom());
                    manager.scrollToPositionWithOffset(Math.max(0, keep), 0);
                });
            }
        }
        scaleChildren();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The middle cover is drawn last, over its neighbours.
        int center = indexOfChild(findCenterChild());
        if (center < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return center;
        }
        return i >= center ? i + 1 : i;
    }

    private View findCenterChild() {
        int middle = getWidth() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - middle);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private void scaleChildren() {
        int middle = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = Math.max(1, child.getWidth());
            float away = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - middle) / width);
            float scale = 1f - (1f - MIN_SCALE) * away;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        invalidate();
    }

    /** A horizontal list whose smooth scroll ends with the target cover in the middle. */
    private static class CoverFlowLayoutManager extends LinearLayoutManager {

        CoverFlowLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
