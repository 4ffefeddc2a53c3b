package com.pelnelix.ventures.tm_qing_news.callback;

/** A tap on the entry at that position. */
public interface OnItemClickListener {
    void OnItemListener(int position);
}
