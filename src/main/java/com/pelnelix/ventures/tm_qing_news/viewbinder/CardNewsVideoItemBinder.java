/*
 * Binds a news item to a card row that plays video. The holder's base class handles the video part
 * through bindView, and onBindViewHolder then fills source, date, title, pin tag and tag labels
 * directly on the holder's fields. Unlike the other card rows, only the title is clickable. Its
 * listener, set once in the constructor, records the click in history before navigating to the
 * item the holder last bound.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsVideoItemBinder extends ItemViewBinder<Information, CardNewsVideoItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_news_item1_style_card_video_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        Track.showItem(item.informationId);
        // Set at the start of each bind so the title click listener acts on the item now shown,
        // not one from a recycled row.
        holder.item = item;
        holder.bindView(item);
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.newsTitle);
        holder.newsTitle.setText(item.informationTitle);
        if (item.top == 1) {
            holder.newsTop.setVisibility(View.VISIBLE);
        } else {
            holder.newsTop.setVisibility(View.GONE);
        }

        // Cleared on every bind because the holder is reused; otherwise a recycled row would keep
        // the previous item's labels. Labels are split on a literal pipe, so "hot|local" gives
        // two.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            String[] items = item.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = view.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its binder.
     */
    class ViewHolder extends BaseVideoViewHolder {
        private Information item;
        private TextView newsTitle;

        private TextView newsTop;

        private TextView newsDate;
        private TextView newsSource;

        private LinearLayout linearLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            newsTitle = itemView.findViewById(R.id.news_title);
            newsTop = itemView.findViewById(R.id.news_top);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            linearLabel = itemView.findViewById(R.id.linear_label);

            // Unlike the three-image card, the theme string is used as is, so the pin text gets
            // the full colour. parseColor throws IllegalArgumentException if the stored string is
            // not a valid colour.
            String color = TMSharedPUtil.getTMThemeColor(itemView.getContext());
            newsTop.setTextColor(Color.parseColor(color));
            newsTitle.setOnClickListener(v->{
                HistoryHelper.clickInformation(item, newsTitle);
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }
    }
}
