/*
 * Binds VideoItem rows into a small thumbnail layout in one of two modes. Ad rows (is_adv == 1)
 * are drawn from the first ad entry, and other rows from the video's own fields. Each holder keeps
 * the bound item, and its single click listener uses it to open the ad's external page, the video
 * player for type 1 or audio details for type 2. Only non-ad rows send the show-tracking event.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class VideoSmallBinder extends ItemViewBinder<VideoItem, VideoSmallBinder.SmallViewHolder> {

    @NonNull
    @Override
    protected SmallViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SmallViewHolder(inflater.inflate(R.layout.item_small, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull SmallViewHolder holder, @NonNull VideoItem item) {
        // Stored before any view is updated; the click listener reads this field rather than the
        // adapter data.
        holder.videoItem = item;
        // Ad rows show only the first ad entry, hide the duration and date, and are not tracked.
        // When the ad list is null or empty, the row's views are cleared.
        if (item.getIs_adv() == 1) {
            if (item.getAdRespList() != null && !item.getAdRespList().isEmpty()) {
                VideoAdResp adResp = item.getAdRespList().get(0);
                Glide.with(holder.itemView.getContext()).load(adResp.getResource_url()).into(holder.iv_small);
                holder.tv_small.setText(adResp.getName());
                if (!TextUtils.isEmpty(adResp.getTag())) {
                    holder.item_type.setVisibility(View.VISIBLE);
                    holder.item_type.setText(adResp.getTag());
                } else {
                    holder.item_type.setVisibility(View.GONE);
                }
                holder.small_long_time.setVisibility(View.GONE);
                holder.text_creat_time.setVisibility(View.GONE);
            } else {
                // Loading a null model clears any image left from an earlier bind of this recycled
                // holder, and clearing the title does the same for the text.
                Glide.with(holder.itemView.getContext()).load((String) null).into(holder.iv_small);
                holder.tv_small.setText(null);
                holder.item_type.setVisibility(View.GONE);
                holder.small_long_time.setVisibility(View.GONE);
                holder.text_creat_time.setVisibility(View.GONE);
            }
        } else {
            // A holder may have been used for an ad row before, so both time views are made
            // visible again here and the tag view is hidden.
            Glide.with(holder.itemView.getContext()).load(item.getVideo_img()).into(holder.iv_small);
            holder.tv_small.setText(item.getVideo_title());
            holder.small_long_time.setText(item.getVideo_time());
            holder.text_creat_time.setText(item.getTime());
            holder.small_long_time.setVisibility(View.VISIBLE);
            holder.text_creat_time.setVisibility(View.VISIBLE);
            VideoUtils.trackShow(item.getVideo_id(), "视频");
            holder.item_type.setVisibility(View.GONE);
        }
    }

    class SmallViewHolder extends RecyclerView.ViewHolder {
        /**
         * The only link between binding and clicks: it is set in onBindViewHolder and read when
         * the row is tapped.
         */
        VideoItem videoItem;
        XRatioImageView iv_small;
        TextView tv_small;
        TextView small_long_time;
        TextView text_creat_time;
        TextView item_type;

        public SmallViewHolder(View itemView) {
            super(itemView);
            iv_small = (XRatioImageView) itemView.findViewById(R.id.iv_small);
            tv_small = (TextView) itemView.findViewById(R.id.tv_small);
            small_long_time = (TextView) itemView.findViewById(R.id.small_long_time);
            text_creat_time = (TextView) itemView.findViewById(R.id.text_creat_time);
            item_type = (TextView) itemView.findViewById(R.id.item_type);
            // Registered once per holder and kept across rebinds; the destination is chosen at
            // click time from videoItem.
            itemView.setOnClickListener(view -> {
                Context ctx = view.getContext();
                if (videoItem.getIs_adv() == 1) {
                    // ad items without ad data have nothing to open
                    if (videoItem.getAdRespList() == null || videoItem.getAdRespList().isEmpty()) {
                        return;
                    }
                    // Like the display path, the click uses only the first ad entry and opens its
                    // external URL.
                    VideoAdResp adResp = videoItem.getAdRespList().get(0);
                    Intent intent = new Intent(ctx, ExternalH5Activity.class);
                    intent.putExtra("h5_url", adResp.getExternal_url());
                    ctx.startActivity(intent);
                } else if (videoItem.getType() == 1) {
                    Intent intent = new Intent(ctx, VideoPlayActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    ctx.startActivity(intent);
                } else if (videoItem.getType() == 2) {
                    Intent intent = new Intent(ctx, AudioDetailsActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    ctx.startActivity(intent);
                }
            });
        }
    }
}
