package com.pelnelix.ventures.tm_qing_news.callback;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
