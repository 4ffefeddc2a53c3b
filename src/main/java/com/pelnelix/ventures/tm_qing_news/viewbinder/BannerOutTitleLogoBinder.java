/*
 * Shows a plate as a cyclic, auto-scrolling banner with a dot indicator, an optional logo and a
 * title line that follows the current page. The view holder builds the banner, adapter and dot
 * navigator once and attaches a page-change listener. onBindViewHolder refreshes these views only
 * when the adapter reports that the service lists changed. On that refresh it also stores the
 * plate in the holder, and the listener later reads the title of the selected page from that
 * stored plate.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerOutTitleLogoBinder extends ItemViewBinder<Plates.Plate, BannerOutTitleLogoBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_banner_out_title_left_logo, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // When needUpdate returns false for these lists, nothing below runs, so the holder keeps
        // its item, page and title from the earlier bind.
        if (holder.adapter.needUpdate(item.serviceLists)) {
            holder.item = item;
            holder.adapter.setData(item.serviceLists);
            holder.adapter.notifyDataSetChanged();

            holder.banner.autoPay();

            // A null list counts as zero pages: the dots are hidden and the title text is left
            // unchanged.
            int count = item.serviceLists != null ? item.serviceLists.size() : 0;
            // Dots appear only for two or more pages. INVISIBLE rather than GONE keeps the
            // indicator's space in the layout when there are zero or one pages.
            if (count > 1) {
                holder.navigator.setVisibility(View.VISIBLE);
            } else {
                holder.navigator.setVisibility(View.INVISIBLE);
            }
            // Only bannerStyle 2 turns on the rounded-rectangle style for the selected dot. Any
            // other value turns it off.
            holder.navigator.setSelectRoundRect(item.bannerStyle == 2);
            holder.navigator.setCircleCount(count);
            holder.navigator.notifyDataSetChanged();

            // An empty or null headIcon hides the logo with GONE, so the logo takes no space.
            if (!TextUtils.isEmpty(item.headIcon)) {
                Glide.with(holder.itemView)
                        .load(item.headIcon)
                        .into(holder.imageLogo);

                holder.imageLogo.setVisibility(View.VISIBLE);
            }else {
                holder.imageLogo.setVisibility(View.GONE);
            }

            // The first entry sets the starting title. For an ad entry (isAdv 1 with
            // advertisResps), only the first ad's name is shown, while the page listener also
            // passes the ad tag through getAdTitle.
            if (count > 0) {
                if (item.serviceLists.get(0).isAdv == 1 && item.serviceLists.get(0).advertisResps != null) {
                    holder.tvTitle.setText(item.serviceLists.get(0).advertisResps.get(0).getName());
                } else {
                    holder.tvTitle.setText(item.serviceLists.get(0).informationTitle);
                }
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The plate from the last bind that passed needUpdate. The page listener reads it to find
         * each page's title.
         */
        private Plates.Plate item;
        private Banner banner;
        private TextView tvTitle;
        private ImageView imageLogo;
        private BannerAdapter adapter;
        private DotNavigator navigator;

        public ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_out_title);
            tvTitle = itemView.findViewById(R.id.banner_title);
            imageLogo = itemView.findViewById(R.id.image_logo);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.magic_indicator);

            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // Sets the banner height from the window width divided by 1.77. For example, 1080 px
            // wide gives (int) 610.17 = 610 px.
            layoutParams.height = (int) (width / 1.77);
            banner.setLayoutParams(layoutParams);
            // Pages wrap around, advance every 5000 ms, and scroll more slowly because of the 5.0
            // duration factor.
            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000L);
            banner.setScrollDurationFactor(5.0);

            adapter = new BannerAdapter(itemView.getContext(), 1, false);
            banner.setAdapter(adapter);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            int circleColor = ServerConfig.getThemeColor(itemView.getContext());
            navigator.setCircleColor(circleColor);
            navigator.setCircleSpacing(UIUtils.dip2px(itemView.getContext(), 9));
            magicIndicator.setNavigator(navigator);

            // Selection and scroll state are forwarded to the MagicIndicator so the dots follow
            // the pages. Scroll offsets are not forwarded, because onPageScrolled does nothing.
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    magicIndicator.onPageSelected(i);

                    // Ad pages show the first ad's name and tag through adapter.getAdTitle. Other
                    // pages show informationTitle.
                    if (item.serviceLists.get(i).isAdv == 1 && item.serviceLists.get(i).advertisResps != null) {
                        AdvertisResp advertisResp = item.serviceLists.get(i).advertisResps.get(0);
                        tvTitle.setText(adapter.getAdTitle(tvTitle.getContext(),advertisResp.getName(),advertisResp.getTag()));
                    } else {
                        tvTitle.setText(item.serviceLists.get(i).informationTitle);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    magicIndicator.onPageScrollStateChanged(i);
                }
            });
        }
    }
}
