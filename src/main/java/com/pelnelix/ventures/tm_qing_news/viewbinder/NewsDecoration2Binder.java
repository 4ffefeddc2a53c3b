/*
 * Shows a decoration row for each NewsDecoration2 item by inflating a fixed layout. Nothing from
 * the item is read, so the row's look comes from that layout alone.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration2;

import me.drakeet.multitype.ItemViewBinder;

public class NewsDecoration2Binder extends ItemViewBinder<NewsDecoration2, NewsDecoration2Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_decoration2_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Left empty because the holder has no views to fill, and a recycled holder needs no reset.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsDecoration2 item) {


    }

    /**
     * Holds only the inflated view; no child views are looked up.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
