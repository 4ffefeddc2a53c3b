/*
 * Shows a news item as a large video card with title, source, date and tag labels, and sets the
 * corner radius from the app config. The view holder extends BaseVideoViewHolder. Each bind first
 * passes the item to the holder's bindView, then fills the text fields and labels. Only a click on
 * the title navigates and records history.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;
import me.bravanex.android.devkit.utils.SizeUtils;

public class BigNewsVideoItem1Binder extends ItemViewBinder<Information, BigNewsVideoItem1Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item1_style_big_video_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        Track.showItem(item.informationId);
        // The item is stored before bindView runs and before any click, so the title listener uses
        // the item bound now.
        holder.item = item;

        holder.bindView(item);

        // An empty or null resource hides the source with GONE.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }

        holder.newsDate.setText(item.time);
        HistoryHelper.bind(item, holder.newsTitle);

        LabelHelper.showTopTitle(holder.newsTitle, item, 1);

        // Old labels are removed first so a recycled card does not keep them. The labels are then
        // rebuilt in order by splitting tagWords on a literal pipe.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            //加载标签
            String[] items = item.tagWords.split("[|]");
            for (int i = 0; i < items.length; i++) {
                View children = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView labelType = (TextView) children.findViewById(R.id.lable_type);
                labelType.setText(items[i]);
                TagHelper.setBackGround(children);
                holder.linearLabel.addView(children, i);
            }
        }

        // The radius is 6 dp when picType is "yj" and is reset to 0 otherwise, so a recycled card
        // does not keep an earlier radius. A null config gives square corners.
        if (holder.config != null && "yj".equals(holder.config.picType)) {
            holder.cardView.setRadius(SizeUtils.dp2px(holder.itemView.getContext(), 6));
        } else {
            holder.cardView.setRadius(0);
        }
    }

    /**
     * An inner class, so each holder keeps a reference to the binder that created it.
     */
    class ViewHolder extends BaseVideoViewHolder {
        private Information item;
        public AppConfig.Config config;
        private TextView newsTitle;
        private TextView newsDate;
        private TextView newsSource;
        private LinearLayout linearLabel;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The config is read once, when the holder is created. Later binds use that copy.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());

            newsTitle = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            linearLabel = itemView.findViewById(R.id.linear_label);
            cardView = itemView.findViewById(R.id.card_view);

            // Only the title responds to clicks. Navigation and the history record both use the
            // item from the most recent bind.
            newsTitle.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
                HistoryHelper.clickInformation(item, newsTitle);
            });

        }
    }
}
