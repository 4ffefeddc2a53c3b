/*
 * Binds a list of related videos into rounded-cover cards for a RecyclerView and forwards item
 * taps to an optional listener. addList replaces the whole backing list and triggers a full
 * rebind. onBindViewHolder then fills in the title, cover, play count and duration for each row.
 * Each holder keeps its own Glide options with an 18-unit rounded-corner transform on all corners.
 * A click is first reported to AutoTrackerAgent and then passed to the listener with the row's
 * position.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.chanel.IOnItemClickListener;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class AboutVideoAdapter extends RecyclerView.Adapter<AboutVideoAdapter.AboutViewHolder> {

    /**
     * Starts empty and is refilled only through addList, so getItemCount is zero until the first
     * call.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private IOnItemClickListener onItemClickListener;

    /**
     * Null is allowed; taps are then tracked but not forwarded.
     */
    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public AboutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AboutViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.biz_live_xm_video_details_about_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AboutViewHolder holder, int position) {
        final int pPostion = position;
        VideoItem items = videoItemList.get(position);
        holder.videoTitle.setText(items.getVideo_title());
        Glide.with(holder.itemView).load(items.getVideo_img()).apply(holder.options).into(holder.imageCover);
        // The play count is the preset base count plus the real count, e.g. 100 + 23 = 123. It is
        // then formatted by CommonUtils.getPointNumber and given the plays suffix.
        int watchCount = items.getDefault_scan_num() + items.getScan_num();
        String msg = CommonUtils.getPointNumber(watchCount) + "次播放";
        holder.videoScanNum.setText(msg);
        // An empty or null duration shows a zeroed placeholder instead of blank text.
        if (!TextUtils.isEmpty(items.getVideo_time())) {
            holder.videoTime.setText(items.getVideo_time());
        } else {
            holder.videoTime.setText("00:00:00");
        }
        // The position captured at bind time is reported; the full rebind in addList keeps it
        // current after the list is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs on every tap, even when no listener is set.
                AutoTrackerAgent.onViewClick(v);
                if (onItemClickListener != null)
                    onItemClickListener.onClick(holder.itemView, pPostion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * Replaces rather than appends, because earlier items are cleared first. aboutList must be
     * non-null, since ArrayList.addAll throws on null.
     */
    public void addList(List<VideoItem> aboutList) {
        videoItemList.clear();
        videoItemList.addAll(aboutList);
        notifyDataSetChanged();
    }


    class AboutViewHolder extends RecyclerView.ViewHolder {
        private TextView videoTitle;
        private ImageView imageCover;
        private TextView videoScanNum;
        private TextView videoTime;
        private RequestOptions options;

        public AboutViewHolder(View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.video_title);
            imageCover = itemView.findViewById(R.id.image_cover);
            videoScanNum = itemView.findViewById(R.id.video_scan_num);
            videoTime = itemView.findViewById(R.id.video_time);
            // Built once per holder, so the same rounded transform is reused every time that row
            // is rebound.
            RoundedCornersTransform2 transform = new RoundedCornersTransform2(itemView.getContext(), 18,
                    RoundedCornersTransform2.CornerType.ALL);
            options = new RequestOptions()
                    .transform(transform);
        }
    }
}
