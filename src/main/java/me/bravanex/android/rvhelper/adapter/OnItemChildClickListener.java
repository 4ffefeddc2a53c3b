package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * Click callback of a child view inside an item.
 */
public interface OnItemChildClickListener<T> {
    void onItemChildClickListener(int position, T data, View view);
}
