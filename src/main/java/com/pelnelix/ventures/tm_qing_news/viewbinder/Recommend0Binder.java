/*
 * Binds a text-only recommended news item into a row with a title, an optional source and a
 * formatted publish time. The ViewHolder looks up its views once, hides the tag label and applies
 * title spacing. onBindViewHolder records an impression through Track and stores the item on the
 * holder. A tap later navigates from that stored item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;

import me.drakeet.multitype.ItemViewBinder;

public class Recommend0Binder extends ItemViewBinder<RecommendInfo, Recommend0Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo item) {
        // Stored so that navigateToItem, wired up in the constructor, uses the item currently
        // shown in this row.
        holder.info = item;
        // Called on every bind, so a row that scrolls back into view and is bound again is
        // reported again.
        Track.showItem(item.getItemId());

        if (TextUtils.isEmpty(item.getResource())) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.getResource());
        }

        // The publish time is in seconds and is scaled to milliseconds. The long multiplier keeps
        // values such as 1,700,000,000 seconds from overflowing int arithmetic.
        holder.newsDate.setText(UIUtils.getTimeFormatText(item.getPublishTime() * 1000L));

        holder.title.setText(item.getTitle());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private RecommendInfo info;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            TextView tag = (TextView) itemView.findViewById(R.id.tag);
            // The shared layout has a tag label that this row type never shows.
            tag.setVisibility(View.GONE);

            CommonUtils.setTextSpance(title);

            itemView.setOnClickListener(view -> navigateToItem(itemView, view));
        }

        final void navigateToItem(View itemView, View view) {
            NavigateUtils.recommNnavigate(itemView.getContext(), info);
        }
    }
}
