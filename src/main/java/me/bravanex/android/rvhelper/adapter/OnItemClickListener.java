package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * Item click callback of the list adapters.
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T data, View view);
}
