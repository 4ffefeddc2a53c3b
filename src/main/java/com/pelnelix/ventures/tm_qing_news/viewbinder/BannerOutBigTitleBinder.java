/*
 * Binds a Plates.Plate to a cycling banner with a separate title TextView and a rectangular page
 * indicator. The ViewHolder constructor sizes the banner, applies font and theme colour, and
 * registers one page-change listener. That listener drives the MagicIndicator and rewrites the
 * title for the selected page. onBindViewHolder stores the plate in the holder, where the listener
 * reads it when an event arrives. It then refreshes the adapter and indicator and sets the first
 * page's title directly.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.FontUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.RectangleNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerOutBigTitleBinder extends ItemViewBinder<Plates.Plate, BannerOutBigTitleBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_banner_out_big_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // Nothing is rebound unless needUpdate returns true, so the stored item, adapter data,
        // indicator count and title are all replaced together.
        if (holder.adapter.needUpdate(item.serviceLists)) {
            // Stored before the adapter changes, so the listener registered in the constructor
            // reads the new plate's list on the next selection.
            holder.item = item;
            holder.adapter.setData(item.serviceLists);
            holder.adapter.notifyDataSetChanged();
            holder.mBanner.autoPay();
            int size = item.serviceLists != null ? item.serviceLists.size() : 0;
            if (size > 1) {
                holder.navigator.setVisibility(View.VISIBLE);
            } else {
                holder.navigator.setVisibility(View.INVISIBLE);
            }
            holder.navigator.setCircleCount(size);
            holder.navigator.notifyDataSetChanged();
            // The title for page 0 is set here, because the listener writes it only when a page is
            // selected. An ad entry (isAdv == 1 with a non-null advertisResps) shows its first
            // advert's name; any other entry shows informationTitle.
            if (size > 0) {
                if (item.serviceLists.get(0).isAdv == 1 && item.serviceLists.get(0).advertisResps != null) {
                    holder.mTvBannerTitle.setText(item.serviceLists.get(0).advertisResps.get(0).getName());
                } else {
                    holder.mTvBannerTitle.setText(item.serviceLists.get(0).informationTitle);
                }
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Banner mBanner;
        private TextView mTvBannerTitle;
        /**
         * The plate last bound; the page-change listener reads it from this field rather than
         * receiving it.
         */
        private Plates.Plate item;
        private BannerAdapter adapter;
        private RectangleNavigator navigator;
        private MagicIndicator magicIndicator;
        private View viewLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mBanner = itemView.findViewById(R.id.banner_out_title);
            magicIndicator = itemView.findViewById(R.id.banner_indicator);
            mTvBannerTitle = itemView.findViewById(R.id.banner_title);
            viewLine = itemView.findViewById(R.id.view_line);
            CommonUtils.setTextSpance(mTvBannerTitle);

            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
            // About 1.77:1, fixed at construction: a 1080 px window gives 1080 / 1.77 = 610.17,
            // truncated to 610 px.
            layoutParams.height = (int) (width / 1.77);
            mBanner.setLayoutParams(layoutParams);
            Typeface bannerOutTitleFont = FontUtils.getBannerOutTitleFont(itemView.getContext());
            // The custom font is applied only when FontUtils returns one; otherwise the layout's
            // typeface stays.
            if (bannerOutTitleFont != null) {
                mTvBannerTitle.setTypeface(bannerOutTitleFont);
            }
            viewLine.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
            mBanner.setCyclicEnable(true);
            mBanner.setAutoInterval(5000);
            mBanner.setScrollDurationFactor(0);

            adapter = new BannerAdapter(itemView.getContext(), 1, false);
            adapter.enableAdTag(true);
            mBanner.setAdapter(adapter);

            navigator = new RectangleNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            navigator.setSelectColor(Color.WHITE);
            navigator.setSpacing(UIUtils.dip2px(itemView.getContext(), 20));
            magicIndicator.setNavigator(navigator);
            // Unlike the other banners, this listener also forwards scroll offsets, so the
            // indicator receives positions between pages. A selection also updates the title.
            mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ViewHolder.this.magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    ViewHolder.this.magicIndicator.onPageSelected(position);
                    // position is used directly as the index into the bound plate's list. The ad
                    // test matches the one in onBindViewHolder, so a page shows the same title
                    // whether it is reached by binding or by paging.
                    if (item.serviceLists.get(position).isAdv == 1 && item.serviceLists.get(position).advertisResps != null) {
                        AdvertisResp advertisResp = item.serviceLists.get(position).advertisResps.get(0);
                        mTvBannerTitle.setText(advertisResp.getName());

                    } else {
                        mTvBannerTitle.setText(item.serviceLists.get(position).informationTitle);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    ViewHolder.this.magicIndicator.onPageScrollStateChanged(state);
                }
            });
        }
    }
}
