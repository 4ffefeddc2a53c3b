/*
 * Shows an Information item as a simple date-and-title row. onBindViewHolder records a show event
 * and calls bind, which stores the item so the row's click listener can navigate with it.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class RenShiBinder extends ItemViewBinder<Information, RenShiBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_ren_shi_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDate;
        private TextView mTvTitle;
        private Information mItem;

        private ViewHolder(View itemView) {
            super(itemView);
            this.mTvDate = itemView.findViewById(R.id.tv_date);
            this.mTvTitle = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener((View v) -> {
                onItemClick(itemView, v);
            });
        }

        /**
         * Uses mItem from the latest bind.
         */
        final void onItemClick(View itemView, View v) {
            NavigateUtils.navigate(itemView.getContext(), mItem);
        }

        private void bind(@NonNull Information item) {
            mItem = item;

            // Keeps only the text before the first space, so a date-time string shows just its
            // date part. A null stateTime stays null. A string made only of spaces splits to an
            // empty array, so the length check keeps the original text.
            String date = item.stateTime;
            if (item.stateTime != null) {
                String[] res = item.stateTime.split(" ");
                if (res.length > 0) {
                    date = res[0];
                }
            }
            mTvDate.setText(date);
            mTvTitle.setText(item.informationTitle);
        }

    }

}
