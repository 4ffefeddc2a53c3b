/*
 * Binds a Plates.Plate to a cycling banner whose height ratio, title display and indicator are
 * driven by the plate's extendStyle. The FilletBannerViewHolder constructor builds the adapter and
 * DotNavigator once and forwards page selection to the MagicIndicator. onBindViewHolder recomputes
 * the banner height and title settings from the plate on every bind. It then delegates the list to
 * bindData, which touches the adapter and dots only when the adapter says the list has changed.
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
import android.widget.FrameLayout;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerLiveAdapter;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerFilletViewBinder extends ItemViewBinder<Plates.Plate, BannerFilletViewBinder.FilletBannerViewHolder> {
    @NonNull
    @Override
    protected FilletBannerViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.tm_qing_news_banner_fillet_layout, viewGroup, false);
        return new FilletBannerViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull FilletBannerViewHolder filletBannerViewHolder, @NonNull Plates.Plate plate) {
        // The default ratio stays when extendStyle is null, dynamicRate is empty, or the value
        // does not split into exactly two parts on a colon. For example, "16:9" gives w / h =
        // 1.777….
        double dynamicRate = 1.77;
        if (plate.extendStyle != null) {
            if (!TextUtils.isEmpty(plate.extendStyle.dynamicRate)) {
                String[] split = plate.extendStyle.dynamicRate.split(":");
                if (split.length == 2) {
                    double w = Double.parseDouble(split[0]);
                    double h = Double.parseDouble(split[1]);
                    dynamicRate = w / h;
                }
            }
            // isTitleShown == 1 turns the adapter's own title off and swaps the dot indicator for
            // the dividing line; any other value does the reverse. With a null extendStyle none of
            // these are touched, so they keep what the layout or an earlier bind set.
            filletBannerViewHolder.adapter.setShowTitle(!(plate.extendStyle.isTitleShown == 1));
            if (plate.extendStyle.isTitleShown == 1) {
                filletBannerViewHolder.magicIndicator.setVisibility(View.GONE);
                filletBannerViewHolder.frameDividingLine.setVisibility(View.VISIBLE);
            } else {
                filletBannerViewHolder.magicIndicator.setVisibility(View.VISIBLE);
                filletBannerViewHolder.frameDividingLine.setVisibility(View.GONE);
            }
        }

        // Recomputed on every bind because the ratio can differ per plate: a 1080 px window with
        // "16:9" gives 1080 / 1.777… = 607.5, truncated to 607 px.
        int width = UIUtils.getWindowWidth(filletBannerViewHolder.itemView.getContext());
        ViewGroup.LayoutParams layoutParams = filletBannerViewHolder.banner.getLayoutParams();
        layoutParams.height = (int) (width / dynamicRate);
        filletBannerViewHolder.banner.setLayoutParams(layoutParams);

        filletBannerViewHolder.bindData(plate, filletBannerViewHolder.adapter, filletBannerViewHolder.banner, filletBannerViewHolder.navigator);
    }

    class FilletBannerViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private MagicIndicator magicIndicator;
        private FrameLayout frameDividingLine;
        private BannerLiveAdapter adapter;
        private DotNavigator navigator;

        public FilletBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            magicIndicator = itemView.findViewById(R.id.banner_indicator);
            frameDividingLine = itemView.findViewById(R.id.frame_dividing_line);

            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            // Unlike the border banner, no padding, page margin or page transformer is set here.
            banner.setScrollDurationFactor(5);

            adapter = new BannerLiveAdapter(itemView.getContext(), 5);
            banner.setAdapter(adapter);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            navigator.setCircleColor(ServerConfig.getThemeColor(itemView.getContext()));
            navigator.setCircleSpacing(UIUtils.dip2px(itemView.getContext(), 9));
            magicIndicator.setNavigator(navigator);
            // Forwards only selection and scroll state to the indicator; onPageScrolled is left
            // empty, so partial scroll offsets are not passed on.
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
         * Runs only when needUpdate returns true for the plate's list. Otherwise the adapter keeps
         * its data and the dots are not recounted, even though onBindViewHolder has already
         * adjusted the height and title visibility.
         */
        void bindData(Plates.Plate item, BannerLiveAdapter adapter, Banner banner, DotNavigator navigator) {
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.setIcon(item.icon);
                adapter.setPlateName(item.plateName);
                adapter.setIsShowHead(item.isShowHeader);
                adapter.notifyDataSetChanged();
                banner.autoPay();
                // A null list counts as zero items; the navigator shows only for two or more
                // items, and INVISIBLE keeps its space.
                int size = item.serviceLists != null ? item.serviceLists.size() : 0;
                if (size > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    navigator.setVisibility(View.INVISIBLE);
                }
                // bannerStyle 2 selects the rounded-rectangle dot; the count is set before
                // notifyDataSetChanged so the navigator redraws with the new size.
                navigator.setSelectRoundRect(item.bannerStyle == 2);
                navigator.setCircleCount(size);
                navigator.notifyDataSetChanged();
            }
        }
    }
}
