/*
 * Shows a text-only news card with source, date, a title prefixed by the navigation type in
 * brackets, a "top" tag and tag labels. The view holder tints the top tag with the theme color
 * once. Each bind stores the item, reports it to Track, and fills or hides each field. A click on
 * the row navigates and records history using the stored item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem0Binder extends ItemViewBinder<Information, CardNewsItem0Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item0_style_card_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        holder.item = item;
        Track.showItem(item.informationId);

        // An empty or null resource hides the source with GONE.
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }

        holder.newsDate.setText(item.time);
        // 标题
        StringBuilder sb = new StringBuilder();
        NavigateUtils.Type Type = NavigateUtils.getNavigateType(item);

        if (Type != null) {
            sb.append("[").append(Type.name).append("]");
        }
        HistoryHelper.bind(item, holder.title);
        sb.append(item.informationTitle);
        holder.title.setText(sb);

        // The top tag shows only when top is 1. Any other value hides it with GONE.
        if (item.top == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }
        // Old labels are removed first. The new labels follow the pipe-separated order of
        // tagWords, and empty parts between pipes still make a label.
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
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private TextView tvTop;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            tvTop = itemView.findViewById(R.id.news_top);
            String color = TMSharedPUtil.getTMThemeColor(itemView.getContext());
            // Inserts an alpha byte of 0x33 into the theme color. For example, "#FF0000" becomes
            // "#33FF0000", which is about 20% opacity (51 of 255).
            color = color.replace("#", "#33");

            // The tag's background must be a GradientDrawable. It is filled with the translucent
            // color, while the text uses the full theme color from ServerConfig.
            GradientDrawable background1 = (GradientDrawable) tvTop.getBackground();
            background1.setColor(Color.parseColor(color));
            tvTop.setTextColor(ServerConfig.getThemeColor(itemView.getContext()));
            linearLabel = itemView.findViewById(R.id.linear_label);

            CommonUtils.setTextSpance(title);

            // The item field is read when the click happens, so the click always uses the most
            // recently bound item.
            itemView.setOnClickListener(view -> {
                NavigateUtils.navigate(itemView.getContext(), item);
                HistoryHelper.clickInformation(item, title);
            });
        }
    }
}
