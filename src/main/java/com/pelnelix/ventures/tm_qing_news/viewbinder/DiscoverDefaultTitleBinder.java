/*
 * Binds a DiscoverTitle to a section header row. The row shows the title text and a background
 * color taken from the item, with a light gray fallback. A "more" link and its arrow are visible
 * only when isMore is nonzero. The holder keeps the last bound item, and the click listener set at
 * creation reads it to open one of two activities: a service page when moreAndroidUrl is set, or
 * otherwise a news list carrying the plate id, style and banner extras.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsServiceMoreActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * @description: 有更多
 */
public class DiscoverDefaultTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverDefaultTitleBinder.DiscoverViewHolder> {

    @Override
    @NonNull
    protected DiscoverViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DiscoverViewHolder(inflater.inflate(R.layout.tm_qing_news_news_title_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DiscoverViewHolder holder, @NonNull DiscoverTitle item) {
        // The click listener set in the constructor reads this field at click time, so a recycled
        // holder opens the plate it is currently showing.
        holder.item = item;
        holder.title.setText(item.typeName);
        // Color.parseColor throws on an empty string or a bare "#", so both of those fall back to
        // the fixed gray instead of being parsed.
        if (TextUtils.isEmpty(item.backColor) || "#".equals(item.backColor)){
            holder.constraintLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }else {
            holder.constraintLayout.setBackgroundColor(Color.parseColor(item.backColor));
        }
        // INVISIBLE, unlike GONE, still reserves the link's space, so the header keeps the same
        // layout whether or not "more" is offered.
        if (0 == item.isMore) {
            holder.newsGroupMore.setVisibility(View.INVISIBLE);
            holder.imageRight.setVisibility(View.INVISIBLE);
        } else {
            holder.newsGroupMore.setVisibility(View.VISIBLE);
            holder.imageRight.setVisibility(View.VISIBLE);
        }
    }

    static class DiscoverViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ConstraintLayout constraintLayout;
        private View newsGroupMore;
        private View imageRight;


        /**
         * Stays null until the first onBindViewHolder call, and is replaced on every bind after
         * that.
         */
        private DiscoverTitle item;

        public DiscoverViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            View groupPrefix = itemView.findViewById(R.id.group_prefix);
            // The prefix bar is tinted once per holder with the theme color, not on each bind.
            groupPrefix.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
            constraintLayout = itemView.findViewById(R.id.layout_back);
            newsGroupMore = itemView.findViewById(R.id.news_group_more);
            imageRight = itemView.findViewById(R.id.image_right);


            itemView.findViewById(R.id.news_group_more).setOnClickListener(v -> {
                Context context = v.getContext();
                // A non-empty moreAndroidUrl wins. In that case moreAndroidParam is sent under
                // "plate_id", and plateId, style and the jx banner fields are not sent.
                if(!TextUtils.isEmpty(item.moreAndroidUrl)){
                    Intent intent = new Intent(context, TMNewsServiceMoreActivity.class);
                    intent.putExtra("title",item.typeName);
                    intent.putExtra("url",item.moreAndroidUrl);
                    intent.putExtra("plate_id",item.moreAndroidParam);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                    intent.putExtra("title", item.typeName);
                    intent.putExtra("plate_id", item.plateId);
                    intent.putExtra("plate_style", item.style);
                    intent.putExtra("jx_banner_wh", item.jxWH);
                    intent.putExtra("jx_banner_row", item.jxRow);
                    context.startActivity(intent);
                }


            });

        }

    }

}
