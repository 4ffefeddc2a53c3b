/*
 * Binds a news item that carries ads to a large-image card showing the first ad's name, brand,
 * optional tag and picture, loaded with Glide into a ratio-sized image view. The holder remembers
 * the ad it last bound, and the click listener, installed once when the holder is created, reads
 * that ad at click time to navigate. When the ad list is null or empty, binding does nothing, so a
 * recycled holder keeps its previous views and ad.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class AdvertisBigBinder extends ItemViewBinder<Information, AdvertisBigBinder.AdBigImageViewHolder> {
    /**
     * Shared by every Glide load from this binder; the same default background shows while loading
     * and when loading fails.
     */
    private final RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.tm_qing_news_ad_flipper_default_bg)
            .error(R.drawable.tm_qing_news_ad_flipper_default_bg);
    @NonNull
    @Override
    protected AdBigImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AdBigImageViewHolder(inflater.inflate(R.layout.item_tm_qing_news_advertis_big, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AdBigImageViewHolder holder, @NonNull Information item) {
        if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
            holder.advertisResp = item.advertisResps.get(0);
            holder.tvTitle.setText(item.advertisResps.get(0).getName());
            holder.tvBrand.setText(item.advertisResps.get(0).getBrand_name());
            // The ratio comes from item.defineNum through NewsUtils.getWidthHeight and is set
            // before the load so the view is sized for the incoming image.
            holder.newsThumbnail.setRatioRequest(NewsUtils.getWidthHeight(item.defineNum));
            Glide.with(holder.itemView.getContext())
                    .load(item.advertisResps.get(0).getResource_url())
                    .apply(options)
                    .into(holder.newsThumbnail);

            // The else branch is needed because holders are recycled: without hiding, a previous
            // ad's tag would stay visible on an ad with no tag.
            if (!TextUtils.isEmpty((item.advertisResps.get(0).getTag()))){
                holder.tvType.setText(item.advertisResps.get(0).getTag());
                holder.tvType.setVisibility(View.VISIBLE);
            }else {
                holder.tvType.setVisibility(View.GONE);
            }
        }
    }

    static class AdBigImageViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle;
        private TextView tvBrand;
        private RatioImageView newsThumbnail;
        private TextView tvType;
        /**
         * The ad from the most recent bind that had ads; it stays null if the holder has never
         * been bound with a non-empty list.
         */
        private AdvertisResp advertisResp;

        public AdBigImageViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBrand = itemView.findViewById(R.id.tv_brand);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.tv_type);

            // The lambda captures the holder rather than an ad, so each click uses whatever
            // advertisResp holds at that moment.
            itemView.setOnClickListener(v->{
                //跳转
                NavigateUtils.navigate2Ad(itemView.getContext(),advertisResp);

            });
        }
    }
}
