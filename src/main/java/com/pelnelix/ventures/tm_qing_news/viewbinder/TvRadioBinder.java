/*
 * Binds a plate to a card with a background image and up to two tappable slots, each showing an
 * entry's title and image. onBindViewHolder fills the slots from the first two entries of
 * serviceLists and keeps a reference to that list. The slot click listeners read that list to
 * navigate to entry 0 or entry 1.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class TvRadioBinder extends ItemViewBinder<Plates.Plate, TvRadioBinder.TvRadioViewHolder> {

    @NonNull
    @Override
    protected TvRadioViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_tm_qing_news_tv_radio, viewGroup, false);
        return new TvRadioViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TvRadioViewHolder tvRadioViewHolder, @NonNull Plates.Plate plate) {
        // Views are refreshed only when the plate's list is not the one the holder already holds.
        if (tvRadioViewHolder.informations != plate.serviceLists) {
            // The check uses reference inequality: a different list object with the same content
            // still refreshes, while the same list changed in place does not.
            tvRadioViewHolder.informations = plate.serviceLists;
            // The background image loads from plate.icon whatever the number of entries.
            Glide.with(tvRadioViewHolder.itemView.getContext()).load(plate.icon).into(tvRadioViewHolder.tvRadioBacground);
            // With no entries, both slots are hidden. With exactly one entry, the second slot is
            // hidden. Otherwise the first two entries fill both slots.
            if (plate.serviceLists.isEmpty()) {
                tvRadioViewHolder.linear1.setVisibility(View.GONE);
                tvRadioViewHolder.linear2.setVisibility(View.GONE);
            } else if (plate.serviceLists.size() == 1) {
                tvRadioViewHolder.linear1.setVisibility(View.VISIBLE);
                tvRadioViewHolder.tvIcon1.setText(plate.serviceLists.get(0).informationTitle);
                Glide.with(tvRadioViewHolder.itemView.getContext()).load(plate.serviceLists.get(0).informationImg).into(tvRadioViewHolder.imageIcon1);
                // The second slot's title and image keep their old values but are hidden.
                tvRadioViewHolder.linear2.setVisibility(View.GONE);
            } else {
                tvRadioViewHolder.linear1.setVisibility(View.VISIBLE);
                tvRadioViewHolder.tvIcon1.setText(plate.serviceLists.get(0).informationTitle);
                tvRadioViewHolder.tvIcon2.setText(plate.serviceLists.get(1).informationTitle);
                Glide.with(tvRadioViewHolder.itemView.getContext()).load(plate.serviceLists.get(0).informationImg).into(tvRadioViewHolder.imageIcon1);
                Glide.with(tvRadioViewHolder.itemView.getContext()).load(plate.serviceLists.get(1).informationImg).into(tvRadioViewHolder.imageIcon2);
                tvRadioViewHolder.linear2.setVisibility(View.VISIBLE);
            }
        }
    }

    class TvRadioViewHolder extends RecyclerView.ViewHolder {

        private ImageView tvRadioBacground;
        private TextView tvIcon1;
        private TextView tvIcon2;
        private LinearLayout linear1;
        private LinearLayout linear2;
        private ImageView imageIcon1;
        private ImageView imageIcon2;
        /**
         * Starts as an empty list, so the first bind always differs from the plate's list and
         * fills the views.
         */
        private List<Information> informations = new ArrayList<>();

        public TvRadioViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRadioBacground = itemView.findViewById(R.id.tv_radio_bacground);
            tvIcon1 = itemView.findViewById(R.id.tv_icon1);
            tvIcon2 = itemView.findViewById(R.id.tv_icon2);
            linear1 = itemView.findViewById(R.id.linear1);
            linear2 = itemView.findViewById(R.id.linear2);
            imageIcon1 = itemView.findViewById(R.id.image_icon1);
            imageIcon2 = itemView.findViewById(R.id.image_icon2);

            // The listeners read informations at tap time. Slot one is shown only with at least
            // one entry and slot two only with two or more, matching the indexes 0 and 1 used
            // here.
            linear1.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), informations.get(0));
            });
            linear2.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), informations.get(1));
            });

        }
    }
}
