/*
 * Feeds a two-column grid of blurred video covers with titles. Each cover is half the screen
 * width, with a height from the item's aspect ratio. addList swaps in the current list and page
 * number. Binding computes the cover height and caches it on the item. Each holder's click handler
 * opens a video, audio-detail or audio-play screen depending on the item's type.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.BlurTransformation;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterRectangleAdapter extends RecyclerView.Adapter<WaterRectangleAdapter.RectangleViewHolder>{

    private List<VideoItem> videoItemList = new ArrayList<>();
    private int mPage = 1;
    /**
     * Used both to build the blur transformation and to inflate every row.
     */
    private Context mContext;
    private int ItemWidth;
    private final RequestOptions mOptions;

    public WaterRectangleAdapter(Context context) {
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half the display width with nothing taken off, such as 540 pixels on a 1080-pixel
        // display. It serves as both the cover width and the base for its height.
        ItemWidth = wm.getDefaultDisplay().getWidth() / 2;
        // Every cover is blurred; the transformation is built once here and shared by all rows.
        mOptions = new RequestOptions().transform(new BlurTransformation(mContext));
    }

    @NonNull
    @Override
    public RectangleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RectangleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_biz_live_xm_water_rectangle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RectangleViewHolder holder, int position) {
        VideoItem videoItem = videoItemList.get(position);
        holder.videoItem = videoItem;
        holder.itemView.setTag(position);
        if (videoItem != null) {
            // Reported on every bind, including rebinding after scrolling.
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");
            int imageHeight;
            // 0 marks a height not yet computed. Width over height gives the ratio, which defaults
            // to 1.5: a 540-pixel column gets 540 / 1.5 = 360 without dimensions, or 540 / 0.5625
            // = 960 for a 720 by 1280 item. Non-numeric dimension strings make Double.parseDouble
            // throw.
            if (videoItem.coverHeight == 0) {
                double ratio = 1.5;
                if (!TextUtils.isEmpty(videoItem.getVideo_width()) && !TextUtils.isEmpty(videoItem.getVideo_height())) {
                    double w = Double.parseDouble(videoItem.getVideo_width());
                    double h = Double.parseDouble(videoItem.getVideo_height());
                    ratio = w / h;
                }
                imageHeight = (int) (ItemWidth / ratio);
                videoItem.coverHeight = imageHeight;
            } else {
                imageHeight = videoItem.coverHeight;
            }

            ViewGroup.LayoutParams layoutParams = holder.image_cover.getLayoutParams();
            layoutParams.height = imageHeight;
            // The width is forced as well, so the cover is exactly the column width whatever the
            // row layout declares.
            layoutParams.width = ItemWidth;
            holder.image_cover.setLayoutParams(layoutParams);
            // The blur is applied to the cover image itself, so the title set next is the only
            // unblurred content of the row.
            Glide.with(holder.itemView.getContext()).load(videoItem.getVideo_img()).apply(mOptions).into(holder.image_cover);
            holder.tvTitle.setText(videoItem.getVideo_title());
        }
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class RectangleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_cover;
        private TextView tvTitle;
        private VideoItem videoItem;

        public RectangleViewHolder(View itemView) {
            super(itemView);
            image_cover = (ImageView) itemView.findViewById(R.id.image_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            // Reads the holder's videoItem and the adapter's mPage as they are at tap time. Types
            // 1, 2 and 3 open the video, audio detail and audio play screens, and any other type
            // is ignored.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent();
                Context context = itemView.getContext();
                if (videoItem.getType() == 1) {
                    intent.setClass(context, VideoDyItemActivity.class);
                    intent.putExtra("indexId", videoItem.getVideo_id());
                    intent.putExtra("platId", videoItem.getPlate_id());
                    intent.putExtra("matrix_id", videoItem.getMatrix_id());
                    intent.putExtra("page", mPage);
                    context.startActivity(intent);
                } else if (videoItem.getType() == 2) {
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    context.startActivity(intent);
                } else if (videoItem.getType() == 3) {
                    intent.setClass(context, AudioPlayActivity.class);
                    intent.putExtra("theme_id", videoItem.getThemeId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The argument must be the whole list so far, since it replaces the contents. Pages after the
     * first report list.size() minus the old size as inserted at the old end, so going from 10
     * rows to 25 inserts 15 at position 10. Page 1 redraws all rows.
     */
    public void addList(List<VideoItem> list, int page) {
        int oldSize = getItemCount();
        videoItemList.clear();
        videoItemList.addAll(list);
        this.mPage = page;
        if (page == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldSize, list.size() - oldSize);
        }
    }
}
