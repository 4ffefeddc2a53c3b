/*
 * Shows a plate's service list as an auto-cycling banner row in a multitype list, with a
 * "current/total" page counter. When the banner row sits at list position 0, it also reports theme
 * colors to a BannerSelectListener while pages scroll, so the caller can blend from one item's
 * color to the next. onBindViewHolder copies the list and row position into the holder and then
 * calls bindData. bindData reloads the adapter only when it reports a change. The page-change
 * listener set up in the holder's constructor reads that same holder state: informations,
 * itemIndex, allCount and lastValue.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.NumBannerAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.BannerSelectListener;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class NumBannerBinder extends ItemViewBinder<Plates.Plate, NumBannerBinder.NumViewHolder> {

    /**
     * May be null; every call to it in this file is guarded by a null check, so a binder built
     * without a listener only shows the banner.
     */
    private BannerSelectListener selectListener;

    public NumBannerBinder(BannerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    protected NumViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return new NumViewHolder(inflater.inflate(R.layout.item_tm_qing_news_num_banner, container,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull NumViewHolder holder, @NonNull Plates.Plate item) {
        // Must be assigned before bindData, which reads informations to send the first item's
        // color, and the scroll listener indexes into it on every callback.
        holder.informations = item.serviceLists;
        // Captured at bind time; only the value 0 lets scroll events and the initial bind reach
        // selectListener.
        holder.itemIndex = holder.getLayoutPosition();
        holder.bindData(item, holder.adapter, holder.banner);
    }

    class NumViewHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        private TextView tvNum;
        private NumBannerAdapter adapter;
        private List<Information> informations;
        private int allCount;
        /**
         * Stays -1 until the first bind, so no color callback fires before data arrives.
         */
        private int itemIndex = -1;
        /**
         * positionOffsetPixels from the previous scroll callback, compared with the next one to
         * tell the scroll direction.
         */
        private int lastValue = -1;

        public NumViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            tvNum = itemView.findViewById(R.id.tv_num);

            // 确定比例
            int width= UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            // Keeps the banner's width-to-height ratio near 1.77; a window 1080 px wide gives
            // (int) 610.17 = 610 px of height.
            params.height = (int) (width/1.77);
            banner.setLayoutParams(params);

            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(5);
            adapter = new NumBannerAdapter(itemView.getContext());
            banner.setAdapter(adapter);

            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Only the banner in the first row drives color updates; other positions still
                    // update lastValue below.
                    if (selectListener != null && itemIndex == 0) {
                        // A non-zero offset means the pager sits between two pages, so a start and
                        // a next color are reported together with the fraction.
                        if(positionOffset != 0)
                        {
                            if(!informations.isEmpty() && informations.size() > position)
                            {
                                int nextItemPosition;
                                int startItemPosition;
                                // 右滑↑
                                if(lastValue < positionOffsetPixels)
                                {
                                    // Wraps past the last item; with 3 items and position 2 at
                                    // offset 0.4, the listener gets colors of items 2 and 0 with
                                    // 0.4.
                                    if(position + 1 >= informations.size())
                                    {
                                        nextItemPosition = 0;
                                    } else
                                        nextItemPosition = position + 1;
                                    // 出现负数（拉回的情况）
                                    if(position < 0) {
                                        startItemPosition = informations.size() - 1;
                                    } else
                                        startItemPosition = position;

                                    selectListener.onSelected(informations.get(startItemPosition).themeColor
                                            ,informations.get(nextItemPosition).themeColor
                                            ,positionOffset);
                                } else // 左滑↓
                                {
                                    // Under the size > position check above, position + 1 is at
                                    // most the size, so here the last item again wraps to item 0.
                                    if(position + 1 > informations.size())
                                    {
                                        nextItemPosition = position;
                                    } else if(position + 1 == informations.size()) {
                                        nextItemPosition = 0;
                                    }
                                    else {
                                        nextItemPosition = position + 1;
                                    }

                                    // 出现负数（拉回的情况）
                                    if(position < 0) {
                                        startItemPosition = informations.size() - 1;
                                    } else
                                        startItemPosition = position;

                                    selectListener.onSelected(informations.get(startItemPosition).themeColor
                                            ,informations.get(nextItemPosition).themeColor
                                            ,positionOffset);
                                }
                            }
                        }
                        else if(!informations.isEmpty() && informations.size() > position) { // 滑动完毕
                            selectListener.onSelected(informations.get(position).themeColor
                                    ,null
                                    , positionOffset);
                        }
                    }

                    // Updated on every callback, even when nothing is reported, so the direction
                    // test always compares consecutive offsets.
                    lastValue = positionOffsetPixels;
                }

                @Override
                public void onPageSelected(int position) {
                    // Counter is 1-based; page 0 of 5 items shows "1/5", using allCount from the
                    // last bindData refresh.
                    tvNum.setText(position +1 +"/"+allCount);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        private void bindData(Plates.Plate plate,final NumBannerAdapter adapter, Banner banner) {
            // When needUpdate is false, a rebind leaves pages, counter total and auto-play
            // untouched.
            if (adapter.needUpdate(plate.serviceLists)) {
                allCount = plate.serviceLists.size();
                adapter.setData(plate.serviceLists);
                adapter.notifyDataSetChanged();
                banner.autoPay();
                // Sends the first item's color with no next color, so the first row starts colored
                // before any scroll happens.
                if (selectListener != null && itemIndex == 0 && !informations.isEmpty())
                {
                    selectListener.onSelected(informations.get(0).themeColor, null, 0);
                }
            }
        }
    }
}
