/*
 * Binds a Plates.Plate to a cycling, horizontally paging banner in a multi-type list. The
 * ViewHolder constructor does all one-time setup: it sizes the banner from the window width, sets
 * a 5000 ms auto interval, lets side pages peek in and shrink, and links a DotNavigator to the
 * MagicIndicator through a page-change listener. onBindViewHolder hands the plate to bindData,
 * which refreshes the adapter and the dot count only when the adapter reports that the list needs
 * updating.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerLiveAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerBorderViewBinder extends ItemViewBinder<Plates.Plate, BannerBorderViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // Passes the holder's own adapter, banner and navigator, so bindData always works on the
        // views this holder built.
        holder.bindData(item, holder.adapter, holder.banner, holder.navigator);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private BannerLiveAdapter adapter;
        private DotNavigator navigator;

        ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);

            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // Fixed ratio of about 1.77:1; a 1080 px wide window gives 1080 / 1.77 = 610.17,
            // truncated to 610 px. It is set once here, so the holder keeps this height across
            // rebinds.
            layoutParams.height = (int) (width / 1.77);
            banner.setLayoutParams(layoutParams);

            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(8);

            // With clipping off, the 16dp side padding and 8dp page margin leave room for
            // neighbouring pages at the edges, and the offscreen limit keeps them attached so
            // ScalePageTransformer can scale them.
            banner.setOffscreenPageLimit(10);
            banner.setClipToPadding(false);
            banner.setPadding(CommonUtils.dip2px(itemView.getContext(), 16), 0, CommonUtils.dip2px(itemView.getContext(), 16), 0);
            banner.setPageMargin(CommonUtils.dip2px(itemView.getContext(), 8));
            banner.setPageTransformer(true, new ScalePageTransformer());

            adapter = new BannerLiveAdapter(itemView.getContext(), 2);
            banner.setAdapter(adapter);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            navigator.setCircleColor(ServerConfig.getThemeColor(itemView.getContext()));
            navigator.setCircleSpacing(UIUtils.dip2px(itemView.getContext(), 9));
            magicIndicator.setNavigator(navigator);
            // Only selection and scroll state reach the indicator; onPageScrolled is left empty,
            // so the indicator gets no partial scroll offsets.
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


        /**
         * Runs only when needUpdate returns true for the plate's list, so a rebind the adapter
         * accepts as current leaves the banner and dots untouched. autoPay is called after
         * notifyDataSetChanged, so it runs against the new pages.
         */
        void bindData(Plates.Plate item, BannerLiveAdapter adapter, Banner banner, DotNavigator navigator) {
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.setIcon(item.icon);
                adapter.setPlateName(item.plateName);
                adapter.setIsShowHead(item.isShowHeader);
                adapter.notifyDataSetChanged();
                banner.autoPay();
                // A null list counts as zero items. Dots show only with two or more items, and
                // INVISIBLE rather than GONE keeps the space the indicator takes.
                int size = item.serviceLists != null ? item.serviceLists.size() : 0;
                if (size > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    navigator.setVisibility(View.INVISIBLE);
                }
                // bannerStyle 2 makes the selected dot a rounded rectangle; the count is set
                // before notifyDataSetChanged so the navigator redraws with the new number of
                // dots.
                navigator.setSelectRoundRect(item.bannerStyle == 2);
                navigator.setCircleCount(size);
                navigator.notifyDataSetChanged();
            }
        }
    }

    private static class ScalePageTransformer implements ViewPager.PageTransformer {

        private float MIN_SCALE = 0.8f;

        @Override
        public void transformPage(@NonNull View view, float position) {

            if (position < -1.5 || position > 1.5) {
                ;
            } else {
                // Scale is 1 − |position|, but never below 0.8: position 0.1 gives 0.9, and 0.5
                // gives 0.8. Pages beyond ±1.5 keep whatever scale they last had, and only Y is
                // scaled.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                view.setScaleY(scaleFactor);

            }
        }
    }
}
