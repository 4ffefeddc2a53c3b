/*
 * Binds an Information item to a rectangular banner image. The image takes an equal share of the
 * window width across informationExtend.row columns, and its height is set through a ratio. The
 * first thumbnail URL is loaded, the live and topic badges are toggled by moduleName, and a click
 * navigates to the item stored at bind time. When informationExtend is null, the image keeps
 * whatever size the layout or an earlier bind gave it.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 矩形 banner 条目
 */
public class NewsRectBannerBinder extends ItemViewBinder<Information, NewsRectBannerBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_rect_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        holder.item = information;
        Track.showItem(information.informationId);
        if (information.informationExtend!=null){
            ViewGroup.LayoutParams layoutParams = holder.imv.getLayoutParams();
            // Sets the dp margin by column count: one column subtracts 0, two or three subtract
            // 30, and four or more subtract 40. A row below 1 also falls into the 30 case.
            int minus = information.informationExtend.row == 1 ? 0 : (information.informationExtend.row < 4 ? 30 : 40);
            int windowWidth = UIUtils.getWindowWidth(holder.itemView.getContext()) - UIUtils.dip2px(holder.itemView.getContext(), minus);
            // For example, with a 1080px window, 3 columns, and 30dp converting to 90px: (1080 -
            // 90) / 3 = 330px per image.
            int width=windowWidth/information.informationExtend.row;
            layoutParams.width=width;
            holder.imv.setLayoutParams(layoutParams);
            float ratio;
            // A widthHeight of zero or less gives a ratio of 2. Otherwise the ratio comes out to 1
            // / widthHeight: for 2.0, bb = 200, 10000 / 200 = 50, and 50 / 100 = 0.5.
            if (information.informationExtend.widthHeight<=0){
                ratio= 2f;
            }else {
                float bb=information.informationExtend.widthHeight*100;
                ratio= 10000.0f/bb;
                ratio= ratio/100;
            }
            holder.imv.setRatio(ratio);
        }
        String img;
        // With a comma, only the part before the first comma is loaded. Otherwise the whole value
        // goes to Glide, even if it is empty or null.
        if (!TextUtils.isEmpty(information.thumbnail)&&information.thumbnail.contains(",")){
            String[] split = information.thumbnail.split(",");
             img = split[0];
        }else {
            img = information.thumbnail;

        }
        GlideApp.with(holder.imv)
                .load(img)
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.imv);
        // Live items give moduleInfo to the base holder before setLive runs. Other items hide the
        // live badge and reset the live-down state, because the holder may have shown a live item
        // before.
        if ("fslive".equals(information.moduleName)) {
            holder.moduleInfo = information.moduleInfo;
            holder.setLive();
        } else {
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
        }
        // The topic label appears only for "fcinformation_theme" items and is hidden otherwise, so
        // a reused holder does not keep it.
        if ("fcinformation_theme".equals(information.moduleName)){
            holder.tvTopic.setVisibility(View.VISIBLE);
        }else {
            holder.tvTopic.setVisibility(View.GONE);
        }

    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private RatioImageView imv;
        private TextView tvTopic;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imv = itemView.findViewById(R.id.news_thumbnail);
            tvTopic = itemView.findViewById(R.id.tv_topic);
            itemView.setOnClickListener(view -> navigateItem(itemView, view));
        }
        /**
         * Unlike the news rows, this click records no history and only navigates to the item set
         * at bind time.
         */
        final void navigateItem(View itemView, View view) {
            NavigateUtils.navigate(itemView.getContext(), item);
        }
    }
}
