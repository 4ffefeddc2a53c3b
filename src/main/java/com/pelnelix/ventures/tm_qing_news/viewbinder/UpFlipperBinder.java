/*
 * Binds a plate to a scrolling notice row: each holder inflates the layout once and wires clicks
 * on the flipper to navigation with the clicked entry. On every bind the holder reports each entry
 * as shown, hands the list to the flipper, and then starts or stops automatic flipping depending
 * on how many entries there are.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper2;

import me.drakeet.multitype.ItemViewBinder;

/**
 * des: 滚动通知 FlipperBinder
 */
public class UpFlipperBinder extends ItemViewBinder<Plates.Plate, UpFlipperBinder.FlipperViewHolder> {

    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_tm_qing_news_up_flipper, parent, false);
        return new FlipperViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    static class FlipperViewHolder extends RecyclerView.ViewHolder {

        private AdViewFlipper2 flipper;

        FlipperViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);
            // The listener gets the entry the flipper reports as clicked, so the plate bound later
            // decides the target and the holder needs no item field.
            flipper.setOnClickListener((position, item) -> NavigateUtils.navigate(itemView.getContext(), item));
        }

        /**
         * Exposure is reported for every entry on every bind, including ones not yet flipped into
         * view, so a row rebound while scrolling is counted again.
         */
        private void bind(Plates.Plate item) {
            // 曝光统计
            for (int i = 0; i < item.serviceLists.size(); i++) {
                Track.showItem(item.serviceLists.get(i).informationId);
            }
            flipper.setDatas(item.serviceLists);
            // Flipping needs at least two entries; stopping otherwise keeps a recycled holder that
            // was flipping for an earlier plate from cycling a single entry.
            if (item.serviceLists.size() > 1) {
                flipper.startFlipping();
            } else {
                flipper.stopFlipping();
            }
        }
    }
}
