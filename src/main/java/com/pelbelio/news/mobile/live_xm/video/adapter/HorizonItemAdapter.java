/*
 * Shows a horizontal strip of cards, each built from a VideoItem that is either an ad or a video
 * or audio entry. addList swaps in a new list only when its size or contents differ.
 * onBindViewHolder fills each card and stores its item on the holder, where the click listener set
 * up once in the holder's constructor reads it to pick the screen to open. Each holder's card
 * width is fixed when it is created, from the window width.
 */
package com.pelbelio.news.mobile.live_xm.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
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
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizonItemAdapter extends RecyclerView.Adapter<HorizonItemAdapter.HorItemViewHolder> {

    /**
     * Backing list, changed only through addList; it starts empty, so getItemCount is 0 until the
     * first call.
     */
    private List<VideoItem> videoItems = new ArrayList<>();

    @Override
    public HorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HorItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_child_horzon, parent, false));
    }

    @Override
    public void onBindViewHolder(HorItemViewHolder holder, int position) {
        VideoItem item = videoItems.get(position);
        // The click listener is registered once per holder, so the item must be stored on every
        // bind for a recycled holder to open its current item rather than an earlier one.
        holder.videoItem = item;
        // Ad cards use only the first entry of adRespList; a null or empty list leaves the
        // holder's views as they were.
        if (item.getIs_adv() == 1) {
            if (item.getAdRespList() != null && !item.getAdRespList().isEmpty()) {
                Glide.with(holder.itemView.getContext())
                        .load(item.getAdRespList().get(0).getResource_url())
                        .into(holder.imageView);
                holder.text_child_title.setText(item.getAdRespList().get(0).getName());
                if (!TextUtils.isEmpty(item.getAdRespList().get(0).getTag())) {
                    holder.item_type.setVisibility(View.VISIBLE);
                    holder.item_type.setText(item.getAdRespList().get(0).getTag());
                } else {
                    holder.item_type.setVisibility(View.GONE);
                }
                // Creation time and duration are hidden for ads, and the video branch sets them
                // visible again, because a recycled holder may switch between ad and video items.
                holder.text_creat_time.setVisibility(View.GONE);
                holder.tv_video_time.setVisibility(View.GONE);
            }
        } else {
            Glide.with(holder.itemView.getContext()).load(item.getVideo_img()).into(holder.imageView);
            holder.text_child_title.setText(item.getVideo_title());
            holder.text_creat_time.setText(item.getTime());
            holder.text_creat_time.setVisibility(View.VISIBLE);
            holder.item_type.setVisibility(View.GONE);
            // Runs on every bind of a non-ad item, including rebinds when a card scrolls back into
            // view.
            VideoUtils.trackShow(item.getVideo_id(), "视频");

            if (!TextUtils.isEmpty(item.getVideo_time())) {
                holder.tv_video_time.setText(item.getVideo_time());
                holder.tv_video_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_video_time.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    public void addList(List<VideoItem> videoItemList) {
        // A different size always triggers a full replace and refresh. With equal sizes,
        // containsAll (using VideoItem.equals) decides, so current [A, B] and new [B, A] cause no
        // refresh and the order change is not applied.
        if (videoItems.size() != videoItemList.size()) {
            videoItems.clear();
            videoItems.addAll(videoItemList);
            notifyDataSetChanged();
        } else {
            if (!videoItemList.containsAll(videoItems)) {
                videoItems.clear();
                videoItems.addAll(videoItemList);
                notifyDataSetChanged();
            }
        }
    }

    static class HorItemViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageView;
        private TextView text_child_title;
        private ConstraintLayout linear_hor_item;
        private TextView item_type;
        private TextView tv_video_time;
        private TextView text_creat_time;

        private VideoItem videoItem;

        HorItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.child_image);
            text_child_title = itemView.findViewById(R.id.text_child_title);
            linear_hor_item = itemView.findViewById(R.id.linear_hor_item);
            item_type = itemView.findViewById(R.id.item_type);
            tv_video_time = itemView.findViewById(R.id.tv_video_time);
            text_creat_time = itemView.findViewById(R.id.text_creat_time);

            // With a 1080-pixel window and dip2px returning 75, width is 1005, and 1005 / 1.98 =
            // 507.57 is truncated to a card width of 507.
            int width = CommonUtils.getWindowWidth(itemView.getContext()) -
                    CommonUtils.dip2px(itemView.getContext(), 25);
            // These params come from itemView, which was inflated against the parent and so has
            // params. They are given a new width and applied to linear_hor_item.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) (width / 1.98);
            linear_hor_item.setLayoutParams(layoutParams);

            itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                // Ads open an external page. Non-ads open the video screen for type 1 or the audio
                // screen for type 2, and any other type does nothing.
                if (videoItem.getIs_adv() == 1) {
                    //广告跳转
                    if (videoItem.getAdRespList() == null || videoItem.getAdRespList().isEmpty()) {
                        return;
                    }
                    VideoAdResp adResp = videoItem.getAdRespList().get(0);
                    Intent intent = new Intent(context, ExternalH5Activity.class);
                    // Only the first ad entry's external URL is sent, under the key "h5_url".
                    intent.putExtra("h5_url", adResp.getExternal_url());
                    context.startActivity(intent);
                } else {
                    if (videoItem.getType() == 1) {
                        //视频
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        // The whole item goes in as "detail", which requires VideoItem to be
                        // Serializable or Parcelable; its id is also sent separately as
                        // "video_id".
                        intent.putExtra("detail", videoItem);
                        intent.putExtra("video_id", videoItem.getVideo_id());
                        context.startActivity(intent);
                    } else if (videoItem.getType() == 2) {
                        //音频跳转
                        Intent intent = new Intent(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", videoItem);
                        // The audio screen also receives a fixed module name alongside the same
                        // "detail" and "video_id" extras.
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id",videoItem.getVideo_id());
                        context.startActivity(intent);
                    }
                }

            });
        }
    }
}
