package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelnelix.ventures.base.TMFragment;

/**
 * A page of a pager that loads its data only once it is shown: loadLazyData runs once for each
 * view, the first time the page is visible after that view exists; a new or reused view loads
 * again. A page that is not lazy sets isUIVisible itself.
 */
public abstract class LazyFragment extends TMFragment {
    private boolean viewReady;
    private boolean loaded;
    /** Whether the page is shown (the pager says so, or a page that is not lazy sets it). */
    protected boolean isUIVisible;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUIVisible = isVisibleToUser;
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        loaded = false;
        super.onDestroyView();
    }

    private void loadIfShown() {
        if (viewReady && isUIVisible && !loaded) {
            loaded = true;
            loadLazyData();
        }
    }

    protected abstract void loadLazyData();
}
