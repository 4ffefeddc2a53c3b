/*
 * Shows a plate's service list as a cyclic, auto-scrolling banner with a rectangle page indicator.
 * The ViewHolder sizes the banner, creates one BannerAdapter and one RectangleNavigator, and
 * forwards page changes from the banner to the indicator. onBindViewHolder passes the plate and
 * those holder-owned objects to bindData. bindData changes the adapter and indicator only when
 * adapter.needUpdate returns true for the plate's list.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.navigator.RectangleNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ServiceBannerBinder extends ItemViewBinder<Plates.Plate, ServiceBannerBinder.ServiceViewHolder> {
    @NonNull
    @Override
    protected ServiceViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_service_banner_layout, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ServiceViewHolder holder, @NonNull Plates.Plate item) {
        // The holder's own adapter, banner and navigator are passed in explicitly; bindData works
        // on the parameters, not the fields.
        holder.bindData(item, holder.adapter, holder.banner, holder.navigator);
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private BannerAdapter adapter;
        private RectangleNavigator navigator;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);
            // Usable width is the window width minus 20dp. For example, a 1080px window at density
            // 3 gives 1080 - 60 = 1020px, so the banner becomes 255px tall.
            int windowWidth = UIUtils.getWindowWidth(itemView.getContext()) - UIUtils.dip2px(itemView.getContext(), 20);
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // banner height is a quarter of the usable width
            layoutParams.height = windowWidth / 4;
            // Setting the params back makes the banner lay out again with the new height.
            banner.setLayoutParams(layoutParams);
            banner.setCyclicEnable(true);
            // Pages change automatically every 5000 ms.
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(5);
            adapter = new BannerAdapter(itemView.getContext(), 4);
            banner.setAdapter(adapter);
            navigator = new RectangleNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            navigator.setSelectColor(Color.WHITE);
            navigator.setSpacing(UIUtils.dip2px(itemView.getContext(), 20));
            magicIndicator.setNavigator(navigator);
            // Only page selection and scroll-state changes reach the indicator; scroll offsets
            // from onPageScrolled are not forwarded.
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

        /**
         * Updates run only when needUpdate returns true; otherwise the adapter, banner and
         * indicator keep their current state.
         */
        void bindData(Plates.Plate plate, BannerAdapter adapter, Banner banner, RectangleNavigator navigator) {
            if(adapter.needUpdate(plate.serviceLists)){
                adapter.setData(plate.serviceLists);
                adapter.notifyDataSetChanged();
                // Called only after the new data has been set and the adapter notified.
                banner.autoPay();
                // A null list counts as zero items. The indicator is shown only for two or more,
                // so a single service leaves it INVISIBLE, which keeps its height.
                int itemCount = plate.serviceLists != null ? plate.serviceLists.size() : 0;
                if (itemCount > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    navigator.setVisibility(View.INVISIBLE);
                }
                // The circle count is set before notifyDataSetChanged so the navigator redraws
                // with the new count.
                navigator.setCircleCount(itemCount);
                navigator.notifyDataSetChanged();
            }
        }
    }
}
