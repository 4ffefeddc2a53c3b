// Stand-in for pager-layoutmanager (com.gcssloop.widget): lays items out in pages of rows x columns,
// filling each page row by row, with the pages side by side; tells a listener how many pages there
// are and which one is showing.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    /** Pages side by side, scrolling sideways (the only orientation the callers use). */
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int mRows;
    private final int mColumns;
    private int mOffsetX;
    private int mPageCount = -1;
    private int mPageIndex = -1;
    private PageListener mPageListener;

    /**
     * The orientation argument is ignored, so pages always run sideways. The library also accepts
     * VERTICAL, which stacks pages and scrolls up and down.
     */
    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = rows;
        mColumns = columns;
    }

    public void setPageListener(PageListener listener) {
        mPageListener = listener;
        if (listener != null && mPageCount >= 0) {
            listener.onPageSizeChanged(mPageCount);
            listener.onPageSelect(Math.max(mPageIndex, 0));
        }
    }

    int onePage() {
        return mRows * mColumns;
    }

    int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int pageCount() {
        return (getItemCount() + onePage() - 1) / onePage();
    }

    /** The page whose left edge is nearest the current scroll. */
    int currentPage() {
        int width = pageWidth();
        return width <= 0 ? 0 : Math.round(mOffsetX / (float) width);
    }

    int offsetX() {
        return mOffsetX;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /** Without an exact height, the grid is as tall as rows of the first item. */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        if (heightMode != View.MeasureSpec.EXACTLY && state.getItemCount() > 0) {
            View first = recycler.getViewForPosition(0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) first.getLayoutParams();
            int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
            first.measure(View.MeasureSpec.makeMeasureSpec(Math.max(cellWidth - lp.leftMargin - lp.rightMargin, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int wanted = (first.getMeasuredHeight() + lp.topMargin + lp.bottomMargin) * mRows + getPaddingTop() + getPaddingBottom();
            recycler.recycleView(first);
            height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        } else if (heightMode != View.MeasureSpec.EXACTLY) {
            height = getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            notifyPages();
            return;
        }
        mOffsetX = Math.min(mOffsetX, maxOffset());
        fill(recycler);
        notifyPages();
    }

    private int maxOffset() {
        return Math.max(pageCount() - 1, 0) * pageWidth();
    }

    /** Lays out the items that show at the current scroll. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int pageWidth = pageWidth();
        int cellWidth = pageWidth / mColumns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / onePage();
            int inPage = i % onePage();
            int left = getPaddingLeft() + page * pageWidth + (inPage % mColumns) * cellWidth - mOffsetX;
            int top = getPaddingTop() + (inPage / mColumns) * cellHeight;
            if (left + cellWidth <= 0 || left >= getWidth()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(cellWidth - lp.leftMargin - lp.rightMargin, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(cellHeight - lp.topMargin - lp.bottomMargin, 0), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, left + cellWidth, top + cellHeight);
        }
        recycler.clear();
    }

    private void notifyPages() {
        int count = pageCount();
        if (count != mPageCount) {
            mPageCount = count;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(count);
            }
        }
        int page = Math.min(currentPage(), Math.max(count - 1, 0));
        if (page != mPageIndex) {
            mPageIndex = page;
            if (mPageListener != null) {
                mPageListener.onPageSelect(page);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(mOffsetX + dx, maxOffset()));
        int consumed = target - mOffsetX;
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPages();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        mOffsetX = Math.min(position / onePage() * pageWidth(), maxOffset());
        requestLayout();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int targetX = targetPosition / onePage() * pageWidth();
        return new PointF(Integer.signum(targetX - mOffsetX), 0);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position / onePage() * pageWidth() - mOffsetX, 0);
    }
}
