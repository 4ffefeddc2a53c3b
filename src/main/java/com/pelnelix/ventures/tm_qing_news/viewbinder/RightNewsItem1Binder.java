/*
 * Reuses NewsItem1Binder's binding unchanged and swaps only the row layout for its right-styled
 * variant. The parent's showTag value is passed into each new holder.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;

public class RightNewsItem1Binder extends NewsItem1Binder {

    /**
     * The parent's no-argument constructor runs here, so showTag keeps whatever default the parent
     * sets.
     */
    public RightNewsItem1Binder() {
    }

    public RightNewsItem1Binder(boolean showTag) {
        super(showTag);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_style_right_layout, parent, false);
        return new ViewHolder(view, showTag);
    }
}
