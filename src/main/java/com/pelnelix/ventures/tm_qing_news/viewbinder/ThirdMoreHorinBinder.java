/*
 * Shows a plate's serviceLists as a horizontally scrolling strip handled by ThirdHorizatalAdapter.
 * Each holder builds its layout manager, spacing and adapter once in the constructor, and every
 * bind just hands the plate's list to that adapter.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.ThirdHorizatalAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.LinearSpaceItemDecoration;

import me.drakeet.multitype.ItemViewBinder;

public class ThirdMoreHorinBinder extends ItemViewBinder<Plates.Plate, ThirdMoreHorinBinder.ThirdHorizonViewHolder> {
    @NonNull
    @Override
    protected ThirdHorizonViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.tm_qing_news_horizantal_layout, viewGroup, false);
        return new ThirdHorizonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ThirdHorizonViewHolder thirdHorizonViewHolder, @NonNull Plates.Plate plate) {
        // Runs on every bind, including rebinds of a recycled holder, so the adapter gets the list
        // of whichever plate is bound now.
        thirdHorizonViewHolder.horizatalAdapter.addList(plate.serviceLists);
    }

    class ThirdHorizonViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recycler;
        private ThirdHorizatalAdapter horizatalAdapter;

        public ThirdHorizonViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.auto_recycler);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler.setLayoutManager(linearLayoutManager);
            // Spacing of 8 between items, with a separate left space of 12 set on the same
            // decoration.
            LinearSpaceItemDecoration decoration = new LinearSpaceItemDecoration(itemView.getContext(), LinearSpaceItemDecoration.HORIZONTAL_LIST, 8);
            decoration.setLeftSpace(12);
            // Added only when the RecyclerView has no decoration yet, so spacing is not applied
            // twice.
            if (recycler.getItemDecorationCount() == 0) {
                recycler.addItemDecoration(decoration);
            }
            // One adapter per holder, reused across binds.
            horizatalAdapter = new ThirdHorizatalAdapter(itemView.getContext());
            recycler.setAdapter(horizatalAdapter);
        }
    }
}
