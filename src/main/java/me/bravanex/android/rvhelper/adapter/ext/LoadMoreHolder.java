/*
 * Wraps the footer and sets which of its three children is visible for a load-more status; it can
 * also turn the failure view into a retry button. DelegateAdapter creates it and applies the
 * current status once, then drives later changes through its own mFootView reference.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

/**
 * 下拉加载更多的视图
 */
class LoadMoreHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    private BaseFootView mFootView;

    /**
     * Rejects any item view that is not a BaseFootView, so mFootView is non-null for
     * setFootViewStatus.
     */
    LoadMoreHolder(View itemView) {
        super(itemView);
        if (itemView instanceof BaseFootView) {
            mFootView = (BaseFootView) itemView;
        } else {
            throw new IllegalArgumentException("foot view 必须继承自BaseFootView");
        }
    }

    /**
     * A click shows the spinner and then calls the listener, but the adapter's own load-more
     * status is left unchanged. canLoadMore stays false until moreLoading or refresh runs, and a
     * null listener leaves the failure view with no click handler.
     */
    void setFailRetryListener(final OnFailRetryListener onFailRetryListener) {
        if (onFailRetryListener != null) {
            BaseFootView baseFootView = (BaseFootView) itemView;
            baseFootView.mFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (mFootView != null) {
                        mFootView.mFailView.setVisibility(View.INVISIBLE);
                        mFootView.mLoadingView.setVisibility(View.VISIBLE);
                        mFootView.mFailView.setVisibility(View.INVISIBLE);
                    }
                    onFailRetryListener.onFailRetry();
                }
            });
        }
    }

    /**
     * The default branch shares the LOADING layout.
     */
    void setFootViewStatus(LoadMoreStatus status) {
        switch (status) {
            case FAIL:
                mFootView.mLoadingView.setVisibility(View.INVISIBLE);
                mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
                mFootView.mFailView.setVisibility(View.VISIBLE);
                break;
            case NO_MORE_DATA:
                mFootView.mLoadingView.setVisibility(View.INVISIBLE);
                mFootView.mNoMoreDataView.setVisibility(View.VISIBLE);
                mFootView.mFailView.setVisibility(View.INVISIBLE);
                break;
            case LOADING:
            default:
                mFootView.mLoadingView.setVisibility(View.VISIBLE);
                mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
                mFootView.mFailView.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
