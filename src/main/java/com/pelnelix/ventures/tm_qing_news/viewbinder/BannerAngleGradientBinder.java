/*
 * Binds a plate's service list to a cyclic color-changing banner with a dot indicator, sizing the
 * banner from a width:height ratio string. Only for the item bound at layout position 0, page
 * scrolling is turned into BannerSelectListener calls carrying the current page's themeColor, the
 * neighbouring page's themeColor and the scroll offset; a settled page reports its color with a
 * null target. The page listener reads the list and position from holder fields, so
 * onBindViewHolder sets those fields before calling bindData. Data, autoplay and the indicator are
 * refreshed only when the adapter reports a changed list.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.ChangeColorBannerAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.BannerSelectListener;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.ChangeColorBanner;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

/*
 * 圆角渐变banner
 * **/
public class BannerAngleGradientBinder extends ItemViewBinder<Plates.Plate, BannerAngleGradientBinder.ViewHolder> {
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private BannerSelectListener selectListener;

    public BannerAngleGradientBinder(BannerSelectListener listener) {
        selectListener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_change_color_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // Set on every bind, even when the data is unchanged, so the scroll callbacks always read
        // the latest list.
        holder.informations = item.serviceLists;
        // Captured at bind time only; it is not updated if the item moves without being rebound.
        // Color callbacks fire only while it equals 0.
        holder.itemIndex = holder.getLayoutPosition();
        // The default ratio is used when bannerProportion is empty or does not split into exactly
        // two parts.
        double proportion = 1.77 / 1.0;
        if (!TextUtils.isEmpty(item.bannerProportion)) {
            String[] split = item.bannerProportion.split(":");
            if (split.length == 2) {
                // For example, "16:9" gives about 1.778, and a width of 1080 yields (int) 607.5 =
                // 607 (the default gives 610). A part that is not a number makes parseDouble throw
                // out of this method.
                proportion = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
            }
        }

        //计算banner的高度
        int width = UIUtils.getWindowWidth(holder.itemView.getContext());
        ViewGroup.LayoutParams layoutParams = holder.banner.getLayoutParams();
        layoutParams.height = (int) (width / proportion);
        holder.banner.setLayoutParams(layoutParams);
        holder.bindData(item, holder.adapter, holder.banner, holder.navigator);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private List<Information> informations;

        private ChangeColorBanner banner;
        private ChangeColorBannerAdapter adapter;
        private DotNavigator navigator;
        /**
         * Stays -1 until the first bind, which keeps color callbacks off.
         */
        private int itemIndex = -1;
        /**
         * Holds positionOffsetPixels from the previous scroll callback, so comparing against it
         * tells the scroll direction.
         */
        private int lastValue = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);

            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(5.0d);

            adapter = new ChangeColorBannerAdapter(itemView.getContext(),3);
            banner.setAdapter(adapter);

            //indicator
            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(2);
            navigator.setCircleColor(ServerConfig.getThemeColor(itemView.getContext()));
            navigator.setCircleSpacing(UIUtils.dip2px(itemView.getContext(), 9));
            magicIndicator.setNavigator(navigator);
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //左 -> 右 :   0   ->  1
                    //右 ->左 :    1    ->  0
                    if (selectListener != null && itemIndex == 0) {
                        if (positionOffset != 0) {
                            if (!informations.isEmpty() && informations.size()>position) {
                                int index = 0;
                                // Rising pixels take this branch; the next index wraps to 0 after
                                // the last page, so with size 3, position 2 pairs with index 0.
                                if (lastValue < positionOffsetPixels) {
                                    index = position + 1 >= informations.size() ? 0 : position + 1;
                                    // A negative position is mapped to the last entry.
                                    position = position < 0 ? informations.size() - 1 : position;
                                    selectListener.onSelected(informations.get(position).themeColor, informations.get(index).themeColor, positionOffset);
                                } else {
                                    // Same wrap-around by a different route: with size 3, position
                                    // 1 pairs with 2 and position 2 pairs with 0.
                                    if (position + 1 > informations.size()) {
                                        index = position;
                                    } else if (position + 1 == informations.size()) {
                                        index = 0;
                                    } else {
                                        index = position + 1;
                                    }
                                    position = position < 0 ? informations.size() - 1 : position;
                                    //从当前的 第n个banner 到 第n+1个banner
                                    selectListener.onSelected(informations.get(position).themeColor, informations.get(index).themeColor, positionOffset);
                                }
                            }
                        } else if (informations != null && position >= 0 && position < informations.size()) {
                            // Offset 0 means the page has settled, so only its color is sent with
                            // a null target. Nothing is sent when position lies outside
                            // informations.
                            selectListener.onSelected(informations.get(position).themeColor, null, positionOffset);
                        }
                    }

                    // Updated on every callback, including when the item is not at position 0, so
                    // the direction is always relative to the previous call.
                    lastValue = positionOffsetPixels;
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

        void bindData(Plates.Plate item, ChangeColorBannerAdapter adapter, ChangeColorBanner banner, DotNavigator navigator) {
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.notifyDataSetChanged();
                banner.autoPay();

                // When the data changes, the first item announces the first page's color with a
                // null target and offset 0, the same as a settled page.
                if (selectListener != null && itemIndex == 0 && !informations.isEmpty()) {
                    selectListener.onSelected(informations.get(0).themeColor, null, 0);
                }

                // A null list counts as zero dots; with zero or one page the indicator stays
                // INVISIBLE.
                int count = (item.serviceLists != null ? item.serviceLists.size() : 0);
                if (count > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    navigator.setVisibility(View.INVISIBLE);
                }

                // A bannerStyle of 2 turns setSelectRoundRect on; any other value turns it off.
                navigator.setSelectRoundRect(item.bannerStyle == 2);
                navigator.setCircleCount(count);
                navigator.notifyDataSetChanged();
            }
        }
    }
}
