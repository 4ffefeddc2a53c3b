/*
 * Shows an auto-flipping ad banner for a video list item and opens an ad's external page when it
 * is tapped. On bind, the banner is hidden when the item has no ads and is otherwise resized from
 * the item's defineNum. The ad data is reloaded only when the flipper reports a change, and the
 * banner flips only while there is more than one ad.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.AdViewFlipper;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;

import me.drakeet.multitype.ItemViewBinder;

public class VideoFlipperBinder extends ItemViewBinder<VideoItem, VideoFlipperBinder.FlipperViewHolder> {

    @Override
    @NonNull
    protected FlipperViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new FlipperViewHolder(inflater.inflate(R.layout.item_biz_live_xm_ad_flipper, parent, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull FlipperViewHolder holder, @NonNull VideoItem item) {
        // Without ads the flipper is stopped and hidden, so a recycled holder shows no earlier
        // content.
        if (item.getAdRespList() == null || item.getAdRespList().isEmpty()) {
            holder.flipper.stopFlipping();
            holder.flipper.setVisibility(View.GONE);
            return;
        }
        holder.flipper.setVisibility(View.VISIBLE);
        holder.flipper.updateRatioLayout(VideoUtils.getWidthHeight(item.defineNum));
        // New ads are loaded only when the flipper reports that they differ from what it shows. A
        // single ad is shown still, while two or more rotate.
        if (holder.flipper.FlipperNeedUpdata(item.getAdRespList())) {
            holder.flipper.setDatas(item.getAdRespList());
            if (item.getAdRespList().size() > 1) {
                holder.flipper.startFlipping();
            } else {
                holder.flipper.stopFlipping();
            }
        } else if (item.getAdRespList().size() > 1 && !holder.flipper.isFlipping()) {
            holder.flipper.startFlipping();
        }
    }

    static class FlipperViewHolder extends RecyclerView.ViewHolder {

        AdViewFlipper flipper;

        public FlipperViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.flipper);
            // Set once per holder, this listener opens the clicked ad's external URL in
            // ExternalH5Activity, whatever item the holder currently shows.
            flipper.setOnAdItemClickListener(info -> {
                Intent intent = new Intent(itemView.getContext(), ExternalH5Activity.class);
                intent.putExtra("h5_url", info.getExternal_url());
                itemView.getContext().startActivity(intent);
            });
        }
    }
}
