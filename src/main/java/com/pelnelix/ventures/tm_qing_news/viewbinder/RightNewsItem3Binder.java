/*
 * Reuses NewsItem3Binder and its ViewHolder unchanged and inflates the right-styled layout
 * instead. Each new holder receives the showTag value held by the parent.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;

public class RightNewsItem3Binder extends NewsItem3Binder {

    public RightNewsItem3Binder() {
    }

    public RightNewsItem3Binder(boolean showTag) {
        super(showTag);
    }

    @NonNull
    @Override
    protected NewsItem3Binder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_style_right_layout, parent, false);
        // The parent's holder type is built directly, so only the layout differs from
        // NewsItem3Binder.
        return new NewsItem3Binder.ViewHolder(view, showTag);
    }

}
