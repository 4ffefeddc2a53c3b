// Stand-in for PageState (com.hss01248.pagestate): puts a frame in place of a content view and
// shows in it the content, or the app's loading, empty or error layout.
package com.hss01248.pagestate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PageManager {
    private static int sEmptyLayout;
    private static int sLoadingLayout;
    private static int sErrorLayout;

    private final View mContent;
    private final FrameLayout mFrame;
    private final View mEmpty;
    private final View mLoading;
    private final View mError;

    /** Sets the layouts every page uses. */
    public static void initInApp(Context context, int emptyLayout, int loadingLayout, int errorLayout) {
        sEmptyLayout = emptyLayout;
        sLoadingLayout = loadingLayout;
        sErrorLayout = errorLayout;
    }

    /**
     * Wraps the content view, which must already sit in a parent. With retryByClickAll a tap
     * anywhere on the error page retries.
     */
    public static PageManager generate(View content, boolean retryByClickAll, PageListener listener) {
        return new PageManager(content, retryByClickAll, listener);
    }

    private PageManager(View content, boolean retryByClickAll, final PageListener listener) {
        mContent = content;
        Context context = content.getContext();
        mFrame = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        parent.removeView(content);
        parent.addView(mFrame, index, lp);
        FrameLayout.LayoutParams match = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrame.addView(content, match);
        LayoutInflater inflater = LayoutInflater.from(context);
        mEmpty = add(inflater, sEmptyLayout);
        mLoading = add(inflater, sLoadingLayout);
        mError = add(inflater, sErrorLayout);
        if (retryByClickAll && mError != null && listener != null) {
            mError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    listener.onRetry(v);
                }
            });
        }
        showContent();
    }

    private View add(LayoutInflater inflater, int layout) {
        if (layout == 0) {
            return null;
        }
        View view = inflater.inflate(layout, mFrame, false);
        mFrame.addView(view);
        return view;
    }

    private void show(View shown) {
        mContent.setVisibility(shown == mContent ? View.VISIBLE : View.GONE);
        for (View v : new View[]{mEmpty, mLoading, mError}) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void showContent() {
        show(mContent);
    }

    public void showLoading() {
        show(mLoading);
    }

    public void showEmpty() {
        show(mEmpty);
    }

    public void showError() {
        show(mError);
    }
}
