package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * Long-click callback of a child view inside an item.
 */
public interface OnItemChildLongClickListener<T> {
    boolean onItemChildLongClickListener(int position, T data, View view);
}
