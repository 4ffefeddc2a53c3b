/*
 * Feeds the horizontal cover-flow banner with square VideoItem cards. The adapter owns its list:
 * setVideoItemList replaces the contents and refreshes every row, and binding reads from that list
 * by position. Taps are not handled here. Each tap is forwarded as the holder's current adapter
 * position to the onItemClick callback, which AudioHoriBinder uses to decide between centring a
 * card and opening it. One set of Glide request options, built in the constructor, is shared by
 * all cards.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioBannerAdapter extends RecyclerView.Adapter<AudioBannerAdapter.RecycerBannerViewHolder> {

    private Context mContext;
    /**
     * This list is never reassigned, only cleared and refilled, so the adapter never shares the
     * caller's list object.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private RequestOptions options;

    /**
     * May stay null, and taps are then ignored.
     */
    private onItemClick clickCb;

    public AudioBannerAdapter(Context context) {
        this.mContext = context;
        options = new RequestOptions().transform(new GlideRoundTransform(context, 6));
    }

    @NonNull
    @Override
    public RecycerBannerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecycerBannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_biz_live_xm_scroll_audio,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecycerBannerViewHolder recyclerViewHolder, int i) {
        VideoItem item = videoItemList.get(i);
        recyclerViewHolder.item = item;
        Glide.with(recyclerViewHolder.itemView.getContext()).load(item.getThumbnail()).apply(options)
                .into(recyclerViewHolder.imageCover);
        recyclerViewHolder.mediaTitle.setText(item.getVideo_title());
        recyclerViewHolder.createTime.setText(item.getTime());
        // Same label rule as the other cards: types 1 and 2 use video_time, type 3 uses
        // informationCount as text, and other types set nothing.
        if (item.getType() == 1) { //视频
            recyclerViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    recyclerViewHolder.itemView.getContext(), item.getVideo_time(), item.getType()));
        } else if (item.getType() == 2) {  //音频
            recyclerViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    recyclerViewHolder.itemView.getContext(), item.getVideo_time(), item.getType()));
        } else if (item.getType() == 3) { //专辑
            recyclerViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    recyclerViewHolder.itemView.getContext(), "" + item.getInformationCount(), item.getType()));
        }
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * Copies the items into the adapter's own list, so later edits to the argument do not reach
     * the banner. An empty argument leaves the banner with no cards.
     */
    public void setVideoItemList(List<VideoItem> itemList) {
        videoItemList.clear();
        videoItemList.addAll(itemList);
        notifyDataSetChanged();
    }

    public void setClickCb(onItemClick clickCb) {
        this.clickCb = clickCb;
    }

    /**
     * Package-private, so only code in this package can register a callback.
     */
    interface onItemClick {
        void clickItem(int pos);
    }

    class RecycerBannerViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageCover;
        private ImageView ivMediaType;
        private TextView tvMediaNum;
        private TextView mediaTitle;
        private TextView createTime;

        private VideoItem item;

        public RecycerBannerViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            ivMediaType = itemView.findViewById(R.id.media_type);
            tvMediaNum = itemView.findViewById(R.id.tv_media_num);
            mediaTitle = itemView.findViewById(R.id.media_title);
            createTime = itemView.findViewById(R.id.create_time);

            // The cover is a square whose side is half the window width less a margin. A window of
            // 1080 with dip2px(context, 30) returning 90 gives (1080 - 90) / 2 = 495 for both
            // width and height. AudioHoriBinder sizes the banner height from the same expression,
            // so the two must change together.
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            int windowW = CommonUtils.getWindowWidth(itemView.getContext());
            layoutParams.width = (windowW - CommonUtils.dip2px(itemView.getContext(), 30)) / 2;
            layoutParams.height = (windowW - CommonUtils.dip2px(itemView.getContext(), 30)) / 2;
            imageCover.setLayoutParams(layoutParams);

            // Installed once per holder. getAdapterPosition is read at tap time, so the reported
            // index matches the adapter's current contents, not the position at creation.
            itemView.setOnClickListener((v)-> {
                if (clickCb != null) {
                    clickCb.clickItem(getAdapterPosition());
                }
            });

        }
    }
}
