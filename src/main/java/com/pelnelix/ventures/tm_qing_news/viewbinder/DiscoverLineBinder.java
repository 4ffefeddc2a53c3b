/*
 * Binds a DiscoverTitle to a divider row that shows only its typeName. The line view is tinted
 * once with the theme color when the holder is built.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverLineBinder extends ItemViewBinder<DiscoverTitle, DiscoverLineBinder.LineViewHolder> {

    @Override
    @NonNull
    protected LineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new LineViewHolder(inflater.inflate(R.layout.item_tm_qing_news_discover_line, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LineViewHolder holder, @NonNull DiscoverTitle item) {
        holder.discoverTitle.setText(item.typeName);
    }

    class LineViewHolder extends RecyclerView.ViewHolder {
        private TextView discoverTitle;

        private LineViewHolder(View itemView) {
            super(itemView);
            discoverTitle = itemView.findViewById(R.id.discover_title);
            View viewLine = itemView.findViewById(R.id.view_line);
            // The theme color is read from ServerConfig at creation, so rows that already exist
            // keep the color they were built with.
            viewLine.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
        }
    }

}
