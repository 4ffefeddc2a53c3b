/*
 * Shows a Plates.Plate as a row that holds its own vertical RecyclerView of the plate's service
 * entries. The holder sets up the inner list once with a LinearLayoutManager. Each bind then
 * attaches a new MarqueeViewAdapter, built from the plate's headIcon and filled with its
 * serviceLists.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.MarqueeViewAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class MarqueeViewBinder extends ItemViewBinder<Plates.Plate, MarqueeViewBinder.MarqueeViewHolder> {

    @NonNull
    @Override
    protected MarqueeViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new MarqueeViewHolder(inflater.inflate(R.layout.item_tm_qing_news_marqueeview_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull MarqueeViewHolder holder, @NonNull Plates.Plate item) {
        // Each bind gets an adapter of its own, so a recycled holder shows the bound plate's
        // headIcon and none of the rows of the plate bound before.
        holder.marqueeViewAdapter = new MarqueeViewAdapter(item.headIcon);
        holder.recyclerView.setAdapter(holder.marqueeViewAdapter);
        // An empty list adds nothing, which leaves the new adapter with no rows.
        if (!item.serviceLists.isEmpty()) {
            holder.marqueeViewAdapter.addList(item.serviceLists);
        }
    }

    static class MarqueeViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private MarqueeViewAdapter marqueeViewAdapter;

        public MarqueeViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_marqueeView);
            // LinearLayoutManager with only a context lays the entries out vertically.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // With nested scrolling off, the inner list sends no nested-scroll events to its
            // parent, so it does not take part in the outer list's scrolling.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }
}
