/*
 * Uses the binding inherited from RightNewsItem3Binder, but inflates the right-style item3 layout
 * and creates a NewsItem3Binder.ViewHolder with false as its second argument.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;

public class BigNewsItem3Binder extends RightNewsItem3Binder {

    @NonNull
    @Override
    protected NewsItem3Binder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item3_style_right_layout, parent, false);
        return new NewsItem3Binder.ViewHolder(root,false);
    }

}
