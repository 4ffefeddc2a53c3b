/*
 * Caches child views by id, so repeated getView calls on a reused holder skip findViewById.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;

/**
 * HelperHolder
 */

public final class HelperHolder<T> extends BaseHelperHolder<T> {

    //用于缓存已经查找了的View
    private SparseArray<View> mViewsCache = new SparseArray<>();

    public HelperHolder(View convertView) {
        super(convertView);
    }

    /**
     * 获取View并缓存
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View v = mViewsCache.get(viewId);
        if (v == null) {
            // Only the first lookup for an id searches the tree; a null result is cached, so the
            // next call searches again.
            v = itemView.findViewById(viewId);
            assert v!=null;
            mViewsCache.put(viewId, v);
        }
        // A wrong V type throws ClassCastException where the caller uses the result.
        return (V) v;
    }
}
