/*
 * Binds a recommended news item with a thumbnail into a row with a title, a source, a publish
 * time, a cover image and a type badge. The ViewHolder reads the app config once and prepares
 * rounded-corner image options at construction. onBindViewHolder takes the cover's aspect ratio
 * from config.picProportion, loads the first cover URL, and uses the rounded options only when
 * config.picType is "yj". The badge icon and text come from NavigateUtils.getRecommendType. A tap
 * navigates with the item stored on the holder during the bind.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class Recommend1Binder extends ItemViewBinder<RecommendInfo, Recommend1Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo item) {
        holder.item = item;
        // Records an impression on every bind, including rebinds of recycled rows.
        Track.showItem(item.getItemId());
        if (TextUtils.isEmpty(item.getResource())) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.getResource());
        }

        // Converts seconds to milliseconds with long arithmetic before formatting.
        holder.newsDate.setText(UIUtils.getTimeFormatText(item.getPublishTime() * 1000L));

        holder.title.setText(item.getTitle());
        // The cover field can hold several comma-separated URLs, and only the first is loaded.
        String[] thumbnails = item.getCoverUrl().split(",");

        // Default ratio used when the config value is missing or unparsable. A configured "16:9"
        // gives 16 / 9, about 1.78, and a value without exactly two parts keeps 1.77.
        float pic_proportion = 1.77f;
        try {
            String[] proportionItems = holder.config.picProportion.split(":");
            if (proportionItems.length == 2) {
                pic_proportion = Float.parseFloat(proportionItems[0]) / Float.parseFloat(proportionItems[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.newsThumbnail.setRatio(pic_proportion);

        // Only the "yj" picture type gets the 6dp rounded-corner transform; every other type is
        // loaded without it.
        if (holder.config != null && "yj".equals(holder.config.picType)) {
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options)
                    .into(holder.newsThumbnail);
        } else {
            GlideApp.with(holder.newsThumbnail)
                    .load(thumbnails[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }


        NavigateUtils.Type type = NavigateUtils.getRecommendType(item);
        if (type == null) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between typed and untyped items.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // Replaces only the left drawable and passes the existing top, right and bottom
            // drawables back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private RatioImageView newsThumbnail;
        private TextView tvType;
        private RequestOptions options;
        private RecommendInfo item;

        /**
         * Read once when the holder is created, so later config changes reach only rows created
         * afterwards.
         */
        private AppConfig.Config config;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            newsDate = (TextView) itemView.findViewById(R.id.news_date);
            newsSource = (TextView) itemView.findViewById(R.id.news_source);
            newsThumbnail = (RatioImageView) itemView.findViewById(R.id.news_thumbnail);
            tvType = (TextView) itemView.findViewById(R.id.type);

            TextView tag = (TextView) itemView.findViewById(R.id.tag);
            tag.setVisibility(View.GONE);

            CommonUtils.setTextSpance(title);

            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6)));

            config = AppConfiger.getInstance().getConfig(itemView.getContext());

            itemView.setOnClickListener(view -> navigateToItem(itemView, view));
        }

        final void navigateToItem(View itemView, View view) {
            NavigateUtils.recommNnavigate(itemView.getContext(), item);
        }
    }
}
