/*
 * Feeds a staggered two-column grid of video and audio items. addList swaps in the current list
 * and page number. onBindViewHolder sizes each cover from the item's aspect ratio, then loads the
 * cover, a round logo, the play count and the title. Each holder's click handler opens a video,
 * audio-detail or audio-play screen depending on the item's type. The computed cover height is
 * cached on the item itself, and the page number from the last addList call is passed along with
 * video clicks.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class WaterFullAdapter extends RecyclerView.Adapter<WaterFullAdapter.WaterViewHolder>{

    /**
     * Replaced wholesale by addList; the positions given to onBindViewHolder index straight into
     * it.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    /**
     * Page number from the most recent addList call, read when a row is tapped and passed to the
     * video screen as the page extra.
     */
    private int mPage = 1;
    private RequestOptions options;
    private RoundedCornersTransform transform;
    private RequestOptions requestOptions;
    /**
     * Column width in pixels shared by every cover, fixed when the adapter is built.
     */
    private int ItemWidth;

    public WaterFullAdapter(Context context) {
        options = new RequestOptions().circleCrop();
        // Covers get only their top corners rounded, with a radius argument of 18, while logos use
        // the circle crop above.
        transform = new RoundedCornersTransform(context, 18, RoundedCornersTransform.CornerType.TOP);
        requestOptions = new RequestOptions().transform(transform);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half the display width after taking 90 pixels off; a 1080-pixel-wide display gives (1080
        // - 90) / 2 = 495.
        ItemWidth = (wm.getDefaultDisplay().getWidth() - 90) / 2;

    }

    @Override
    public WaterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WaterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_staggered_video, parent, false));

    }

    @Override
    public void onBindViewHolder(WaterViewHolder holder, int position) {
        VideoItem videoItem = videoItemList.get(position);
        // Stored on the holder so its click handler acts on whichever item this position holds
        // after the holder is reused.
        holder.videoItem = videoItem;
        holder.itemView.setTag(position);
        if(videoItem != null){
            // Reports an impression on every bind, so a row that scrolls off and back is reported
            // again.
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");
            int imageHeight;
            // A coverHeight of 0 means not yet computed, and the result is written back to the
            // item so later binds skip the parsing. Without dimensions the ratio stays 1.5, giving
            // 495 / 1.5 = 330 for a 495-pixel column; a 1280 by 720 video gives a ratio of 1.78
            // and a height of 278.
            if(videoItem.coverHeight == 0){
                double ratio = 1.5;
                if (!TextUtils.isEmpty(videoItem.getVideo_width()) && !TextUtils.isEmpty(videoItem.getVideo_height())) {
                    // Double.parseDouble throws NumberFormatException if either dimension string
                    // is not numeric.
                    double w = Double.parseDouble(videoItem.getVideo_width());
                    double h = Double.parseDouble(videoItem.getVideo_height());
                    ratio = w / h;
                }
                imageHeight = (int) (ItemWidth / ratio);
                videoItem.coverHeight = imageHeight;
            }else {
                imageHeight = videoItem.coverHeight;
            }

            // The height is set before Glide starts loading, so the cell already has its final
            // height before the image arrives.
            ViewGroup.LayoutParams layoutParams = holder.image_cover.getLayoutParams();
            layoutParams.height = imageHeight;
            holder.image_cover.setLayoutParams(layoutParams);
            Glide.with(holder.itemView.getContext()).load(videoItem.getVideo_img()).apply(requestOptions).into(holder.image_cover);
            // The logo falls back in order: the item's own logo, then the site logo from the app
            // config, then the bitmap from AppInfoUtils.
            if(!TextUtils.isEmpty(videoItem.getMatrix_logo())){
                Glide.with(holder.itemView.getContext()).load(videoItem.getMatrix_logo()).apply(options).into(holder.image_small);
            }else {
                if(holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)){
                    Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(options).into(holder.image_small);
                }else {
                    Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(options).into(holder.image_small);
                }
            }

            // The shown count is the default count plus real scans; 100 and 7 display as 107.
            int watchNum = (videoItem.getDefault_scan_num() + videoItem.getScan_num());
            holder.text_see_num.setText(watchNum + "次播放");
            holder.text_title.setText(videoItem.getVideo_title());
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

    class WaterViewHolder extends RecyclerView.ViewHolder{

        private ImageView image_cover;
        private ImageView image_small;
        private TextView text_see_num;
        private TextView text_title;
        private AppConfig.Config config;
        private VideoItem videoItem;

        public WaterViewHolder(View itemView) {
            super(itemView);
            image_cover = (ImageView) itemView.findViewById(R.id.image_cover);
            image_small = (ImageView) itemView.findViewById(R.id.image_small);
            text_see_num = (TextView) itemView.findViewById(R.id.text_see_num);
            text_title = (TextView) itemView.findViewById(R.id.stagger_text_title);
            // Read once per holder, and the scan-count visibility below is decided from it only
            // here, not on each bind.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            if(config != null && config.isEnableScanNum){
                text_see_num.setVisibility(View.VISIBLE);
            }else {
                text_see_num.setVisibility(View.GONE);
            }

            // Reads the holder's videoItem when tapped, so it follows whatever onBindViewHolder
            // last stored. Type 1 opens the video screen with ids and the current page, type 2
            // passes the whole item to the audio detail screen, and type 3 passes only the theme
            // id to the audio player. Any other type does nothing.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent();
                Context context = itemView.getContext();
                if (videoItem.getType()==1){
                    intent.setClass(context, VideoDyItemActivity.class);
                    intent.putExtra("indexId", videoItem.getVideo_id());
                    intent.putExtra("platId", videoItem.getPlate_id());
                    intent.putExtra("matrix_id", videoItem.getMatrix_id());
                    intent.putExtra("page",mPage);
                    context.startActivity(intent);
                }else if (videoItem.getType()==2){
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", videoItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", videoItem.getVideo_id());
                    context.startActivity(intent);
                }else if (videoItem.getType()==3){
                    intent.setClass(context,AudioPlayActivity.class);
                    intent.putExtra("theme_id",videoItem.getThemeId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The list passed in is taken as the full list so far, not just the new page, and it replaces
     * the contents. For later pages the number of new rows is its size minus the old size: 20
     * shown and a 40-item list inserts 20 rows at position 20. Page 1 redraws everything.
     */
    public void addList(List<VideoItem> list,int page) {
        int oldSize = getItemCount();
        videoItemList.clear();
        videoItemList.addAll(list);
        this.mPage = page;
        if (page==1) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldSize, list.size() - oldSize);
        }
    }

}
