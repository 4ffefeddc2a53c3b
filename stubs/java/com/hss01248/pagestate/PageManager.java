// Stand-in for PageState (com.hss01248.pagestate): puts a frame in place of a content view and
// shows in it the content, or the app's loading or empty layout (the error page is never shown).
package com.hss01248.pagestate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PageManager {
    private static int sEmptyLayout;
    private static int sLoadingLayout;

    private final View mContent;
    private final FrameLayout mFrame;
    private final View mEmpty;
    private final View mLoading;

    /** Sets the layouts every page uses. */
    public static void initInApp(Context context, int emptyLayout, int loadingLayout, int errorLayout) {
        sEmptyLayout = emptyLayout;
        sLoadingLayout = loadingLayout;
    }

    /** Wraps the content view, which must already sit in a parent. */
    public static PageManager generate(View content, boolean retryByClickAll, PageListener listener) {
        return new PageManager(content, retryByClickAll, listener);
    }

    private PageManager(View content, boolean retryByClickAll, PageListener listener) {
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
        for (View v : new View[]{mEmpty, mLoading}) {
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
}
