// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a load-more footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows or hides the "no more data" text. */
    void setNoMoreData(boolean noMoreData);
}
