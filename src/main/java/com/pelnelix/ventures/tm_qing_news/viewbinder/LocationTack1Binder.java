/*
 * Renders one news Information item as a list row with a title, date, optional source, a single
 * thumbnail and a type badge. onCreateViewHolder inflates the row, and the ViewHolder looks up its
 * views, reads the app config and sets the click handler once. onBindViewHolder then fills those
 * views for each item bound. The thumbnail's width-to-height ratio comes from the config's
 * picProportion string, and that ratio also decides whether the image gets rounded corners. A
 * click navigates with the item last stored in the holder, so every bind must store it.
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
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class LocationTack1Binder extends ItemViewBinder<Information, LocationTack1Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_style_right_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Stored first because the click listener set in the ViewHolder reads this field at tap
        // time; without it a recycled holder would open the previous item.
        holder.item = item;
        // Called on every bind, including rebinds of recycled holders, not once per item.
        Track.showItem(item.informationId);
        if (TextUtils.isEmpty(item.resource)) {
            // Both branches set visibility because a recycled holder may still show the last
            // item's source.
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);
        LabelHelper.showTopTitle(holder.title, item, 1);
        // The thumbnail string is split on commas, and only the first entry is loaded in this
        // layout.
        String[] items = item.thumbnail.split(",");
        // Default ratio: any exception inside the try, such as a null picProportion or a part that
        // is not a number, leaves it at 1.77.
        float pic_proportion = 1.77f;
        try {
            String[] size = holder.config.picProportion.split(":");
            // Only a string with exactly one colon is used; "4:3" gives about 1.333, and "1:0"
            // gives Infinity because float division does not throw.
            if (size.length == 2) {
                float proportionA = Float.parseFloat(size[0]);
                float proportionB = Float.parseFloat(size[1]);
                pic_proportion = proportionA / proportionB;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.newsThumbnail.setRatio(pic_proportion);
        // Ratios below 1.77 get the rounded-corner options, as "4:3" does; the default 1.77 and
        // "16:9" (about 1.778) take the else branch and load without that transform.
        if (pic_proportion < 1.77f) {
            GlideApp.with(holder.newsThumbnail)
                    .load(items[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .apply(holder.options)
                    .into(holder.newsThumbnail);
        } else {
            GlideApp.with(holder.newsThumbnail)
                    .load(items[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(holder.newsThumbnail);
        }
        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        if (type == null) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable d = holder.tvType.getContext().getDrawable(type.resId);
            // Replaces only the left drawable; the current top, right and bottom drawables are
            // passed back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(d,
                    holder.tvType.getCompoundDrawables()[1],
                    holder.tvType.getCompoundDrawables()[2],
                    holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private RatioImageView newsThumbnail;
        private TextView tvType;
        private RequestOptions options;
        private AppConfig.Config config;

        /**
         * Runs once per created holder, and later binds reuse what it sets up: the view lookups,
         * the rounded-corner transform built from 6dp in pixels, and the config. A config change
         * is therefore not seen by holders that already exist.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            newsSource.setVisibility(View.GONE);
            CommonUtils.setTextSpance(title);
            options = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 6)));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }
    }
}
