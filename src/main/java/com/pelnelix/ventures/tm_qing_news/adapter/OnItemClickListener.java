/*
 * Reports a tap on a list row together with its item and position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
