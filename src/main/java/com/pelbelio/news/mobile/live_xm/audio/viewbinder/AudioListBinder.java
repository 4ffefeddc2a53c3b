/*
 * Renders a VideoItem as a list row with a cover image, title, creation time, a synopsis and an
 * optional count label. onBindViewHolder stores the item on the holder before filling the views.
 * The click listener, set up once in the holder constructor, reads that field to choose the screen
 * to open. Type codes 1, 2 and 3 select what CommonUtils.getMediaListType receives and which
 * activity a tap starts. Unlike the card binders, this binder hides the label view when the label
 * is empty instead of leaving it blank.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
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

import me.drakeet.multitype.ItemViewBinder;

public class AudioListBinder extends ItemViewBinder<VideoItem,
        AudioListBinder.AudioListViewHolder> {
    @NonNull
    @Override
    protected AudioListViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new AudioListViewHolder(layoutInflater.inflate(R.layout.item_live_xm_audio_list,
                viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AudioListViewHolder holder, @NonNull VideoItem videoItem) {
        // Stored first, so any tap after this bind acts on this item.
        holder.item = videoItem;
        Glide.with(holder.itemView.getContext()).load(videoItem.getThumbnail())
                .apply(holder.options).into(holder.imageCover);
        holder.tvTitle.setText(videoItem.getVideo_title());
        holder.tvCreate.setText(videoItem.getTime());
        // When the intro is null or empty, the synopsis line shows the title instead.
        holder.tvSynopsis.setText(!TextUtils.isEmpty(videoItem.getVideo_intro())
                ? videoItem.getVideo_intro() : videoItem.getVideo_title());

        // Types 1 and 2 pass video_time, and type 3 passes informationCount as text (8 becomes
        // "8"). Each branch shows tvNums only when the returned span is non-empty and hides it
        // otherwise, which also resets a reused row. For any other type, tvNums keeps the text and
        // visibility it already had.
        if (videoItem.getType() == 1) { //视频
            SpannableString spannableString = CommonUtils.getMediaListType(
                    holder.itemView.getContext(), videoItem.getVideo_time(),videoItem.getType());
            if (!TextUtils.isEmpty(spannableString)) {
                holder.tvNums.setText(spannableString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }
        } else if (videoItem.getType() == 2) {  //音频
            SpannableString spannableString = CommonUtils.getMediaListType(
                    holder.itemView.getContext(), videoItem.getVideo_time(),videoItem.getType());
            if (!TextUtils.isEmpty(spannableString)) {
                holder.tvNums.setText(spannableString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }

        } else if (videoItem.getType() == 3) { //专辑
            SpannableString spannableString = CommonUtils.getMediaListType(
                    holder.itemView.getContext(), "" + videoItem.getInformationCount(), videoItem.getType());
            if (!TextUtils.isEmpty(spannableString)) {
                holder.tvNums.setText(spannableString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }
        }
    }

    class AudioListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Built per holder in the constructor and applied to every cover this holder loads.
         */
        private RequestOptions options;
        private VideoItem item;
        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvSynopsis;
        private TextView tvNums;
        private TextView tvCreate;
        private ImageView ivMediaType;

        public AudioListViewHolder(View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSynopsis = itemView.findViewById(R.id.tv_synopsis);
            tvNums = itemView.findViewById(R.id.tv_nums);
            tvCreate = itemView.findViewById(R.id.tv_create);
            ivMediaType = itemView.findViewById(R.id.media_type);
            options = new RequestOptions().transform(new GlideRoundTransform(itemView.getContext(), 6));

            // Installed once per holder. Type 1 goes to VideoPlayActivity and type 2 to
            // AudioDetailsActivity, each with the item, a module name and video_id. Type 3 goes to
            // AudioPlayActivity with theme_id only, and other types start nothing.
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
