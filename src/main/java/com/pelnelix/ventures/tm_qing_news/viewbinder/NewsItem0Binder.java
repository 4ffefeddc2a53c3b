/*
 * Binds a news Information item to a text-only row: title, date, optional source, a strip of
 * tag-word labels and an optional class tag. The binder's showTag flag is passed to each
 * ViewHolder when it is created and decides whether tapping the class tag opens TagListActivity;
 * the tap is reported to AutoTrackerAgent either way. onBindViewHolder stores the item in the
 * holder, so the row click, which records the item with HistoryHelper and then navigates, acts on
 * the item last bound.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TagListActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 新闻 样式  0
 */
public class NewsItem0Binder extends ItemViewBinder<Information, NewsItem0Binder.ViewHolder> {
    
    /**
     * Read when a holder is created, so holders made earlier keep the value they were given.
     */
    protected boolean showTag = true;

    public NewsItem0Binder() {
    }
    
    public NewsItem0Binder(boolean showTag) {
        this.showTag = showTag;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(view, showTag);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Stored first because the click listeners read the item at tap time.
        holder.item = item;
        Track.showItem(item.informationId);
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.title);
        LabelHelper.showTopTitle(holder.title, item, 0);
        // Cleared on every bind because a recycled holder still holds the previous item's labels.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            // "[|]" matches a literal pipe, whereas a bare "|" would be a regex alternation of
            // empty patterns that splits between characters; for example, "tech|local" gives two
            // labels.
            String[] items = item.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = view.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(view);
                // Added at index i so the labels keep the order they have in tagWords.
                holder.linearLabel.addView(view, i);
            }
        }
        // Exactly one of tvTag and viewMagin is visible: the class tag shows only when the config
        // allows it and the item has a className, and viewMagin takes its place otherwise.
        if (holder.config.isShowClassTag && !TextUtils.isEmpty(item.className)) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.viewMagin.setVisibility(View.GONE);
            holder.tvTag.setText(item.className);
        } else {
            holder.tvTag.setVisibility(View.GONE);
            holder.viewMagin.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private LinearLayout linearLabel;
        private TextView tvTag;
        private View viewMagin;
        private AppConfig.Config config;

        /**
         * The config is read once here and reused by every bind of this holder.
         */
        ViewHolder(View itemView, boolean showTag) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            linearLabel = itemView.findViewById(R.id.linear_label);
            tvTag = itemView.findViewById(R.id.tag);
            viewMagin = itemView.findViewById(R.id.view_magin);
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            CommonUtils.setTextSpance(title);
            itemView.setOnClickListener(v -> {
                // The item is recorded, together with the title view, before navigating.
                HistoryHelper.clickInformation(item, title);
                NavigateUtils.navigate(itemView.getContext(), item);
            });
            tvTag.setOnClickListener(v -> {
                // Every tap on the class tag is reported; showTag only gates opening the tag list
                // with the tag's displayed text.
                AutoTrackerAgent.onViewClick(v);
                if (showTag) TagListActivity.start(v.getContext(), tvTag.getText().toString());
            });
        }
        
    }
}
