/*
 * Renders a VideoItem as a card in a MultiType list. The card has a cover sized to a third of the
 * window width less a margin, a title, a time and a label that depends on the item type. The
 * holder's click listener is installed once in its constructor and reads the holder's item field,
 * which onBindViewHolder replaces on every bind, so a tap acts on the item currently shown. Type
 * codes 1, 2 and 3 decide both the argument passed to CommonUtils.getMediaType and which activity
 * a tap opens.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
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
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class AudioAlbumBinder extends ItemViewBinder<VideoItem,
        AudioAlbumBinder.AlbumViewHolder> {

    @NonNull
    @Override
    protected AlbumViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new AlbumViewHolder(layoutInflater.inflate(R.layout.item_live_xm_audio_album,
                viewGroup, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull AlbumViewHolder albumViewHolder, @NonNull VideoItem videoItem) {
        // Set before the views are filled, because the click listener in the holder reads this
        // field to choose the screen to open.
        albumViewHolder.item = videoItem;
        Glide.with(albumViewHolder.itemView.getContext()).load(videoItem.getThumbnail())
                .apply(albumViewHolder.options).into(albumViewHolder.imageCover);
        albumViewHolder.mediaTitle.setText(videoItem.getVideo_title());
        albumViewHolder.createTime.setText(videoItem.getTime());
        // Types 1 and 2 label with video_time, and type 3 labels with informationCount turned into
        // text (12 becomes "12"). For any other type, this method sets no label text.
        if (videoItem.getType() == 1) { //视频
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    albumViewHolder.itemView.getContext(), videoItem.getVideo_time(),videoItem.getType()));
        } else if (videoItem.getType() == 2) {  //音频
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    albumViewHolder.itemView.getContext(), videoItem.getVideo_time(),videoItem.getType()));
        } else if (videoItem.getType() == 3) { //专辑
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(
                    albumViewHolder.itemView.getContext(), "" + videoItem.getInformationCount(), videoItem.getType()));
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageCover;
        private ImageView ivMediaType;
        private TextView tvMediaNum;
        private TextView mediaTitle;
        private TextView createTime;
        /**
         * Built per holder and applied to every cover this holder loads.
         */
        private RequestOptions options;

        private VideoItem item;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            ivMediaType = itemView.findViewById(R.id.media_type);
            tvMediaNum = itemView.findViewById(R.id.tv_media_num);
            mediaTitle = itemView.findViewById(R.id.media_title);
            createTime = itemView.findViewById(R.id.create_time);
            options = new RequestOptions().transform(new GlideRoundTransform(itemView.getContext(), 10));
            // Only the width is overridden; the height stays as the layout defines it. Example: a
            // window width of 1080 with dip2px(context, 60) returning 180 gives (1080 - 180) / 3 =
            // 300, and integer division drops any remainder.
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            int windowW = CommonUtils.getWindowWidth(itemView.getContext());
            layoutParams.width = (windowW - CommonUtils.dip2px(itemView.getContext(), 60)) / 3;
            imageCover.setLayoutParams(layoutParams);

            // Routing by type: type 1 opens VideoPlayActivity and type 2 opens
            // AudioDetailsActivity, both with the item under "detail", a module name and video_id.
            // Type 3 opens AudioPlayActivity with only theme_id, and other types start nothing.
            itemView.setOnClickListener((v) -> {
                Intent intent = new Intent();
                Context context = itemView.getContext();
                if (item.getType() == 1) { //视频
                    intent.setClass(context, VideoPlayActivity.class);
                    intent.putExtra("detail", item);
                    intent.putExtra("moduleName", "视频");
                    intent.putExtra("video_id", item.getVideo_id());
                    context.startActivity(intent);
                } else if (item.getType() == 2) { //音频
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", item);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", item.getVideo_id());
                    context.startActivity(intent);
                } else if (item.getType() == 3) { //专辑
                    intent.setClass(context, AudioPlayActivity.class);
                    intent.putExtra("theme_id", item.getThemeId());
                    context.startActivity(intent);
                }
            });
        }

    }

}
