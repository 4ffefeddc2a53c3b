/*
 * Binds a plate to a banner-style flipper with a row of indicator dots under it. The holder sizes
 * the flipper from the screen width once and builds the dot navigator. It also links the flipper's
 * scroll callback to the indicator, so the selected dot follows the entry on screen. Each bind
 * reports every entry as shown and loads the list. Whether the flipper cycles and whether the dots
 * show both depend on the entry count and the plate's slide value.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.navigator.RectangleNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper2;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * des: 滚动通知 FlipperBinder
 */
public class UpFlipperServiceBinder extends ItemViewBinder<Plates.Plate, UpFlipperServiceBinder.FlipperViewHolder> {

    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_tm_qing_news_up_flipper_serive, parent, false);
        return new FlipperViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    static class FlipperViewHolder extends RecyclerView.ViewHolder {

        private AdViewFlipper2 flipper;
        private MagicIndicator magicIndicator;
        private RectangleNavigator navigator;

        FlipperViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);
            magicIndicator = itemView.findViewById(R.id.magic_indicator);

            // 动态设置ViewFlipper高度为(屏幕宽度 - 20dp)的1/4
            int screenWidth = UIUtils.getWindowWidth(itemView.getContext());
            // Worked example: on a 1080-pixel-wide screen where dip2px gives 60 for 20dp, the
            // width becomes 1020 and the flipper height 255 pixels.
            screenWidth = screenWidth - UIUtils.dip2px(itemView.getContext(), 20);

            ViewGroup.LayoutParams layoutParams = flipper.getLayoutParams();
            layoutParams.height = screenWidth / 4;
            // Setting the params back is what applies the new height; the height is fixed here for
            // the holder's life and is not recalculated on bind.
            flipper.setLayoutParams(layoutParams);

            navigator = new RectangleNavigator(itemView.getContext());
            navigator.setDotGravity(Gravity.LEFT);
            navigator.setSelectColor(Color.WHITE);
            navigator.setSpacing(UIUtils.dip2px(itemView.getContext(), 20));
            // The navigator must be attached before any page events arrive, because the scroll
            // listener below forwards the flipper's index through the indicator.
            magicIndicator.setNavigator(navigator);
            flipper.setOnClickListener((position, item) -> NavigateUtils.navigate(itemView.getContext(), item));

            // Each time the flipper moves to entry i, the same index is passed to the indicator so
            // the highlighted dot matches the shown entry.
            flipper.setmOnScrollListener(i -> {
                magicIndicator.onPageSelected(i);
            });

        }

        private void bind(Plates.Plate item) {
            // 曝光统计
            for (int i = 0; i < item.serviceLists.size(); i++) {
                Track.showItem(item.serviceLists.get(i).informationId);
            }

            flipper.setDatas(item.serviceLists);
            // Automatic flipping needs more than one entry and slide equal to exactly 1.
            if (item.serviceLists.size() > 1 && item.slide == 1) {
                flipper.startFlipping();
            } else {
                flipper.stopFlipping();
            }
            int size = 0;
            if (item.serviceLists != null) {
                size = item.serviceLists.size();
            }
            //只有一个或不滑动的时候不显示导航点
            if (size > 1 && item.slide > 0) {
                magicIndicator.setVisibility(View.VISIBLE);
            } else {
                magicIndicator.setVisibility(View.INVISIBLE);

            }
            // The dot count is reset to the new list size, and the selection is moved back to the
            // first dot, so a recycled holder does not keep the previous plate's position.
            navigator.setCircleCount(size);
            navigator.onPageSelected(0);
        }


    }
}
