/*
 * Shows the videos of an album as numbered title tiles, three to a screen width, and highlights
 * the one currently playing. addList swaps in a new list and redraws everything. Tile width is
 * fixed once per holder from the window width. A tap reports the holder's current adapter position
 * to the AlbumItemListener, if one is set.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbunVideoAdapter extends RecyclerView.Adapter<AlbunVideoAdapter.VideoAlbunViewHolder> {

    private List<VideoItem> videoItems = new ArrayList<>();
    public AlbumItemListener albumItemListener;
    private int totalNums = 0;

    @NonNull
    @Override
    public VideoAlbunViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoAlbunViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_live_xm_albun_video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAlbunViewHolder holder, int position) {
        if (position == videoItems.size()) {
            holder.tv_video_title.setText("加载更多");
        } else {
            // Numbers are one-based: position 0 with the title "Intro" renders as "1 . Intro".
            String title = position + 1 + " . " + videoItems.get(position).getVideo_title();
            holder.tv_video_title.setText(title);
            // Every rebind sets one of the two backgrounds explicitly, so a recycled view never
            // keeps the playing highlight of an earlier item.
            if (videoItems.get(position).isPlaying()) {
                holder.linearVideoBg.setBackgroundResource(R.drawable.live_img_txt_change_bg_read);
            } else {
                holder.linearVideoBg.setBackgroundResource(R.drawable.live_img_txt_change_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * Clears before adding, so the adapter always mirrors exactly the latest list.
     */
    public void addList(List<VideoItem> videoItemList, int total) {
        videoItems.clear();
        videoItems.addAll(videoItemList);
        totalNums = total;
        notifyDataSetChanged();
    }

    public void setAlbumItemListener(AlbumItemListener albumItemListener) {
        this.albumItemListener = albumItemListener;
    }

    class VideoAlbunViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_video_title;
        private LinearLayout linearVideoBg;

        public VideoAlbunViewHolder(View itemView) {
            super(itemView);
            tv_video_title = itemView.findViewById(R.id.tv_video_title);
            linearVideoBg = itemView.findViewById(R.id.linear_video_bg);
            ViewGroup.LayoutParams layoutParams = tv_video_title.getLayoutParams();
            int width = CommonUtils.getWindowWidth(itemView.getContext());
            // Splits the window width, minus a 30dp margin, into three equal columns. For example,
            // a 1080px window at 3x density gives (1080 - 90) / 3 = 330px.
            layoutParams.width = (width - CommonUtils.dip2px(itemView.getContext(), 30)) / 3;
            tv_video_title.setLayoutParams(layoutParams);
            // getAdapterPosition is read at tap time, so it reflects the current position even
            // after items move. It can be RecyclerView.NO_POSITION while an update is pending.
            itemView.setOnClickListener(v -> {
                if (albumItemListener != null)
                    albumItemListener.onItemListener(getAdapterPosition());
            });
        }
    }

    public interface AlbumItemListener {
        void onItemListener(int position);
    }
}
