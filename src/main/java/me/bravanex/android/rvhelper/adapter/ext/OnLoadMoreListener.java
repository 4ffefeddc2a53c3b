/*
 * Calls onLoadMore when the last fully visible row comes near the end, for LinearLayoutManager and
 * its subclasses only. With a DelegateAdapter it fires only while the status is NONE and
 * canLoadMore is true. It fires at most once for each distinct item count, until refresh clears
 * that count.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    private int mLastItemCount;
    private int mPreVisibleSize = 1;

    /**
     * One is added so the footer row is counted. With the default of 1 and 21 rows (20 items plus
     * the footer), onLoadMore fires once position 19, the last item, is fully visible, because 19
     * >= 21 - 2.
     */
    public OnLoadMoreListener(int preVisibleSize) {
        mPreVisibleSize = preVisibleSize + 1;
    }

    public OnLoadMoreListener() {
        this(1);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof DelegateAdapter<?>) {
            DelegateAdapter<?> delegateAdapter = (DelegateAdapter<?>) adapter;
            Status status = delegateAdapter.getStatus();
            if (status != Status.NONE || !delegateAdapter.canLoadMore()) {
                // 不在正常状态
                return;
            }
        }

        final RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
        if (rvLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvLayoutManager;
            int itemCount = layoutManager.getItemCount();
            int findLastCompletelyVisibleItemPosition =
                    layoutManager.findLastCompletelyVisibleItemPosition();
            if (mLastItemCount != itemCount
                    && findLastCompletelyVisibleItemPosition >= itemCount - mPreVisibleSize) {
                mLastItemCount = itemCount;
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();

    public void refresh() {
        mLastItemCount = 0;
    }

}
