// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the refresh layout as callers see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Setters and finish methods here return void, whereas the library's RefreshLayout returns the
 * layout itself so calls can be chained.
 */
public interface RefreshLayout {
    void setRefreshHeader(RefreshHeader header);

    void setRefreshFooter(RefreshFooter footer);

    /** Footer height in dp. */
    void setFooterHeight(float heightDp);

    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    void setEnableAutoLoadMore(boolean enabled);

    void setEnableOverScrollDrag(boolean enabled);

    void setEnableScrollContentWhenLoaded(boolean enabled);

    void setDisableContentWhenRefresh(boolean disable);

    void setDisableContentWhenLoading(boolean disable);

    void setPrimaryColors(int... colors);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void setNoMoreData(boolean noMoreData);

    boolean autoRefresh();

    void finishRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore();

    void finishLoadMore(int delayed);

    void finishLoadMore(boolean success);

    void finishLoadMoreWithNoMoreData();
}
