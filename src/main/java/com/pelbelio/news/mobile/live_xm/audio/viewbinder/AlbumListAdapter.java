/*
 * Shows a numbered list of VideoItem rows and highlights the one flagged as playing by swapping
 * its number for a play icon. The constructor stores the caller's list reference itself, so
 * getItemCount and binding read whatever that list holds at the time. onBindViewHolder fills each
 * row from its VideoItem and sends taps to the AlbumItemListener given to setItemListener, passing
 * the row position. The app config is read once in the constructor and decides for every row
 * whether the cover image loads.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.graphics.Color;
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
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.GlideRoundTransform;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {


    private Context mContext;
    private List<VideoItem> videoItemList = new ArrayList<>();

    private RequestOptions options;
    private AlbumItemListener itemListener;
    /**
     * Read once at construction; when it is null, every row hides its cover.
     */
    private AppConfig.Config config;


    public AlbumListAdapter(Context context, List<VideoItem> itemList) {
        this.mContext = context;
        this.videoItemList = itemList;
        // Built once and shared by every row's cover load.
        options = new RequestOptions().transform(new GlideRoundTransform(context, 10));
        config = AppConfiger.getInstance().getConfig(mContext);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.biz_live_xm_album_llist_layout,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int i) {
        VideoItem videoItem = videoItemList.get(i);
        // Holders are reused, so all three views are set in both branches. The playing row shows
        // the play icon, highlights the title colour and hides the index, and other rows do the
        // reverse.
        if (videoItem.isPlaying()) {
            holder.imagePlayType.setVisibility(View.VISIBLE);
            holder.albumTitle.setTextColor(Color.parseColor("#D93131"));
            holder.tvAlbumIndex.setVisibility(View.GONE);
        } else {
            holder.imagePlayType.setVisibility(View.GONE);
            holder.albumTitle.setTextColor(Color.parseColor("#0F0F0F"));
            holder.tvAlbumIndex.setVisibility(View.VISIBLE);
        }
        // The cover loads only when a config exists and isShowThemePic is false. A null config or
        // a true flag hides the cover.
        if (config != null && !config.isShowThemePic) {
            holder.imageCover.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(videoItem.getThumbnail()).apply(options).into(holder.imageCover);
        } else {
            holder.imageCover.setVisibility(View.GONE);
        }
        // The index is one-based, so position 0 shows 1.
        holder.tvAlbumIndex.setText(String.valueOf(i + 1));
        holder.albumTitle.setText(videoItem.getVideo_title());
        holder.createTime.setText(videoItem.getTime());
        holder.mediaLength.setText(videoItem.getVideo_time());
        // The shown count is the default count plus the real count, e.g. 100 + 23 shows 123.
        int playNum = videoItem.getDefault_scan_num() + videoItem.getScan_num();
        holder.playNums.setText(String.valueOf(playNum));
        // The listener field is read on each tap, so setItemListener may be called after binding.
        // While the field is null, taps do nothing.
        holder.itemView.setOnClickListener((v) -> {
            if (itemListener != null) {
                itemListener.onItemListener(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageCover;
        private TextView tvAlbumIndex;
        private ImageView imagePlayType;
        private TextView createTime;
        private TextView albumTitle;
        private TextView playNums;
        private TextView mediaLength;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvAlbumIndex = itemView.findViewById(R.id.tv_album_index);
            imagePlayType = itemView.findViewById(R.id.image_play_type);
            createTime = itemView.findViewById(R.id.create_time);
            albumTitle = itemView.findViewById(R.id.album_title);
            playNums = itemView.findViewById(R.id.play_nums);
            mediaLength = itemView.findViewById(R.id.media_length);
        }
    }

    public void setItemListener(AlbumItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Receives the position of the tapped row as the adapter bound it.
     */
    public interface AlbumItemListener {
        void onItemListener(int pos);
    }
}
