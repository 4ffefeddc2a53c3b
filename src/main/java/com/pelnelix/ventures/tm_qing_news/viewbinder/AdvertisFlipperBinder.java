/*
 * Binds an item's ad list to a flipper widget that cycles through the ads. Each bind reapplies the
 * layout ratio from defineNum, but the flipper's data is replaced only when FlipperNeedUpdata
 * reports a change. After a change, flipping runs only when there is more than one ad. Clicks are
 * wired once per holder and pass the ad the flipper reports to NavigateUtils.navigate2Ad.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper;

import me.drakeet.multitype.ItemViewBinder;

public class AdvertisFlipperBinder extends ItemViewBinder<Information, AdvertisFlipperBinder.FlipperViewHolder> {


    @NonNull
    @Override
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new FlipperViewHolder(inflater.inflate(R.layout.item_tm_qing_news_flipper, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull Information item) {
        if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
            // Applied on every bind, even when the ad data is unchanged.
            holder.flipper.updateRatioLayout(NewsUtils.getWidthHeight(item.defineNum));
            if (holder.flipper.FlipperNeedUpdata(item.advertisResps)){
                holder.flipper.setDatas(item.advertisResps);

                // For example, one ad stops flipping so a single still ad is shown, while three
                // ads start the cycle.
                if (item.advertisResps.size()>1){
                    holder.flipper.startFlipping();
                }else {
                    holder.flipper.stopFlipping();
                }
            }
        }
    }

    static class FlipperViewHolder extends RecyclerView.ViewHolder{
        private AdViewFlipper flipper;

        FlipperViewHolder(View itemView){
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);

            flipper.setOnAdItemClickListener(info -> NavigateUtils.navigate2Ad(itemView.getContext(),info));

        }
    }
}
