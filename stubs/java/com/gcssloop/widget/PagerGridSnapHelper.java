// Stand-in for pager-layoutmanager (com.gcssloop.widget): makes a PagerGridLayoutManager stop on
// whole pages, moving at most one page a fling.
package com.gcssloop.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            int page = manager.getPosition(targetView) / manager.onePage();
            out[0] = page * manager.pageWidth() - manager.offsetX();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int first = manager.currentPage() * manager.onePage();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (manager.getPosition(child) == first) {
                return child;
            }
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int width = Math.max(manager.pageWidth(), 1);
        int page = manager.offsetX() / width;
        // velocityY is ignored here. The library's helper uses it when the grid pages vertically.
        if (velocityX > 0) {
            page++;
        }
        page = Math.max(0, Math.min(page, manager.pageCount() - 1));
        return page * manager.onePage();
    }
}
