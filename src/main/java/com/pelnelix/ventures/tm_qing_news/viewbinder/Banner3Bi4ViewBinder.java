/*
 * Binds a plate's service list to a cyclic, auto-scrolling banner with a rectangle-dot indicator.
 * Everything about the widgets is configured once in the holder constructor: banner height from
 * the window width, cycling, interval and scroll speed, the adapter, and the navigator, which
 * follows the banner through forwarded page events. A bind pushes data only when the adapter
 * reports a changed list, then restarts autoplay and resizes the indicator.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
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
import com.pelnelix.ventures.tm_qing_news.navigator.RectangleNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class Banner3Bi4ViewBinder extends ItemViewBinder<Plates.Plate, Banner3Bi4ViewBinder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_banner_3_4_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // Delegates to the holder, passing its own adapter, banner and navigator.
        holder.bindData(item, holder.adapter, holder.banner, holder.navigator);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private BannerAdapter adapter;
        private RectangleNavigator navigator;

        public ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.magic_indicator);

            //计算banner的高度
            int width = UIUtils.getWindowWidth(itemView.getContext());
            // The height is width divided by 0.75, which makes the banner taller than it is wide
            // (3:4 width to height); for example, width 1080 gives (int) 1440.0 = 1440.
            double proportion = 0.75;
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            layoutParams.height = (int) (width / proportion);
            banner.setLayoutParams(layoutParams);


            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(5.0d);

            adapter = new BannerAdapter(itemView.getContext(), 4);
            banner.setAdapter(adapter);

            //indicator
            navigator = new RectangleNavigator(itemView.getContext());
            navigator.setDotGravity(2);
            navigator.setSelectColor(Color.WHITE);
            navigator.setSpacing(UIUtils.dip2px(itemView.getContext(), 20));
            magicIndicator.setNavigator(navigator);
            // onPageScrolled is deliberately not forwarded, so the indicator moves only when a
            // page is selected and when the scroll state changes.
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            });
        }

        void bindData(Plates.Plate item, BannerAdapter adapter, Banner banner, RectangleNavigator navigator) {
            // When the list is unchanged, the whole block is skipped, leaving autoplay and the
            // indicator as they were.
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.notifyDataSetChanged();
                banner.autoPay();

                // A null list counts as zero dots.
                int count = (item.serviceLists != null ? item.serviceLists.size() : 0);
                // With zero or one page the indicator is made INVISIBLE, which unlike GONE keeps
                // its space in the layout.
                if (count > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    navigator.setVisibility(View.INVISIBLE);
                }
                // The count is set before notifyDataSetChanged so the navigator rebuilds with the
                // new number of dots.
                navigator.setCircleCount(count);
                navigator.notifyDataSetChanged();
            }
        }
    }


}
