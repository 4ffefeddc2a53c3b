/*
 * Helpers that let the decorations look through a DelegateAdapter to the adapter it wraps.
 */
package me.bravanex.android.rvhelper.decoration;

import android.support.v7.widget.RecyclerView;

import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;

class Utils {

    static boolean isDelegateData(RecyclerView.Adapter adapter, int position) {
        if (adapter instanceof DelegateAdapter) {
            DelegateAdapter delegateAdapter = (DelegateAdapter) adapter;
            int count = delegateAdapter.getAdapter().getItemCount();
            // Positions at or beyond the wrapped count, or every position when that count is zero,
            // are treated as the wrapper's own rows.
            if (count <= 0 || position >= count) {
                return true;
            }
        }
        return false;
    }

    static RecyclerView.Adapter getRealAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof DelegateAdapter) {
            return ((DelegateAdapter) adapter).getAdapter();
        }
        return adapter;
    }
}
