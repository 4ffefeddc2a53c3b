package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * Item long-click callback; the return value tells whether the long press is consumed.
 */
public interface OnItemLongClickListener<T> {
    boolean onItemLongClick(int position, T data, View view);
}
