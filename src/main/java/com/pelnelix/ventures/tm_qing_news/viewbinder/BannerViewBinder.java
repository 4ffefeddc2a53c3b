/*
 * Shows a plate as a cyclic, auto-scrolling banner with a dot indicator and no title or logo. The
 * view holder builds the banner, adapter and navigator once. onBindViewHolder hands them to the
 * static bindData, which takes these views as arguments so that other classes in this package can
 * call it. Views are refreshed only when the adapter reports changed service lists.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerViewBinder extends ItemViewBinder<Plates.Plate, BannerViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_banner_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        bindData(item,holder.adapter,holder.banner,holder.navigator);
    }

    /**
     * When needUpdate returns false, this method does nothing. Otherwise it loads the new lists,
     * restarts autoplay through autoPay, and resizes the dots to match the page count.
     */
    static void bindData(Plates.Plate item, BannerAdapter adapter, Banner banner, DotNavigator navigator) {
        if (adapter.needUpdate(item.serviceLists)) {
            adapter.setData(item.serviceLists);
            adapter.notifyDataSetChanged();
            banner.autoPay();

            // A null list is treated as zero pages.
            int count = item.serviceLists != null ? item.serviceLists.size() : 0;
            // Dots are visible only for two or more pages. INVISIBLE keeps the indicator's space
            // in the layout.
            if (count > 1) {
                navigator.setVisibility(View.VISIBLE);
            } else {
                navigator.setVisibility(View.INVISIBLE);
            }
            // A bannerStyle of 2 selects the rounded-rectangle dot. Any other value clears it.
            navigator.setSelectRoundRect(item.bannerStyle == 2);
            navigator.setCircleCount(count);
            navigator.notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        private BannerAdapter adapter;
        private DotNavigator navigator;

        ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);

            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // The height is window width / 1.77. For example, a 720 px wide window gives (int)
            // 406.78 = 406 px.
            layoutParams.height = (int) (width / 1.77);
            banner.setLayoutParams(layoutParams);
            // Pages wrap around and advance every 5000 ms. The scroll duration factor of 5.0 slows
            // each page change.
            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000L);
            banner.setScrollDurationFactor(5.0);

            adapter = new BannerAdapter(itemView.getContext(), 1);
            banner.setAdapter(adapter);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(2);
            int circleColor = ServerConfig.getThemeColor(itemView.getContext());
            navigator.setCircleColor(circleColor);
            navigator.setCircleSpacing(UIUtils.dip2px(itemView.getContext(), 9));
            magicIndicator.setNavigator(navigator);

            // The listener forwards only selection and scroll state to the indicator. Scroll
            // offsets are not forwarded.
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    magicIndicator.onPageSelected(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    magicIndicator.onPageScrollStateChanged(i);
                }
            });
        }
    }
}
