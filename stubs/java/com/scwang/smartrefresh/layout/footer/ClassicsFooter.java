// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the classic text footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView implements RefreshFooter {
    private static final String NO_MORE = "没有更多数据了";
    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        super(context);
        mTitleText.setText("上拉加载更多");
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mProgress.setVisibility(GONE);
        mTitleText.setText(noMoreData ? NO_MORE : "上拉加载更多");
    }

    @Override
    protected String textFor(RefreshState state) {
        if (mNoMoreData) {
            return NO_MORE;
        }
        switch (state) {
            case None:
            case PullUpToLoad:
                return "上拉加载更多";
            case ReleaseToLoad:
                return "释放立即加载";
            case Loading:
                return "正在加载...";
            default:
                return null;
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // With no more data this stub still shows the text and keeps the 300 ms pause, whereas the
        // library's classic footer returns 0 in that case.
        if (mNoMoreData) {
            return showFinish(NO_MORE);
        }
        return showFinish(success ? "加载完成" : "加载失败");
    }
}
