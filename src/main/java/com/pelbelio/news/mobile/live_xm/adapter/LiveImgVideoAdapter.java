/*
 * Binds a GraphicInfo entry with video, for a MultiType list. Strings in type 1 blocks are joined
 * into the body text. A block of any other type whose first string is non-empty supplies a URL.
 * That URL is loaded by Glide into a thumbnail view and is also set as the video URL on a
 * GSYVideoOptionBuilder. The builder then configures the row's FcPlayer with touch gestures off,
 * no caching while playing, this class's play tag and the row position. Each holder creates its
 * own thumbnail view and builder once and reuses them on every bind. Text fields and the edit and
 * delete callbacks work as in the other graphic binders.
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
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImgVideoAdapter extends ItemViewBinder<GraphicInfo, LiveImgVideoAdapter.LiveImgVideoViewHolder> {

    /**
     * Passed as the play tag; together with the play position, it identifies this row's player to
     * the video library.
     */
    public static final String TAG = LiveImgVideoAdapter.class.getName();
    private String title;
    private GraphicCallBack graphicCallBack;

    public LiveImgVideoAdapter(GraphicCallBack graphicCallBack, String title) {
        this.title = title;
        this.graphicCallBack = graphicCallBack;
    }

    @NonNull
    @Override
    protected LiveImgVideoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new LiveImgVideoViewHolder(inflater.inflate(R.layout.graphic_live_img_video_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LiveImgVideoViewHolder holder, @NonNull GraphicInfo item) {
        holder.mItem = item;
        StringBuilder content = new StringBuilder();
        for (GraphicInfo.ContentBean c : item.getContent()) {
            if (c.getContent() != null && !c.getContent().isEmpty()) {
                // Every non-type-1 block with content is treated as video.
                if (c.getType() == 1) {
                    for (String s : c.getContent()) {
                            content.append(s);
                    }
                } else {
                    // The same first string serves both as the thumbnail source and as the video
                    // URL.
                    if (c.getContent() != null && !c.getContent().isEmpty() && !TextUtils.isEmpty(c.getContent().get(0))) {
                        String pic = c.getContent().get(0);
                        if (TextUtils.isEmpty(pic)) {
                            continue;
                        }
                        // A View can have only one parent. Detaching the reused thumbnail from
                        // where an earlier bind placed it lets the builder attach it again without
                        // Android throwing IllegalStateException.
                        if (holder.thumbImageView.getParent() != null) {
                            ViewGroup viewGroup = (ViewGroup) holder.thumbImageView.getParent();
                            viewGroup.removeView(holder.thumbImageView);
                        }
                        Glide.with(holder.thumbImageView)
                                .load(pic)
                                .into(holder.thumbImageView);
                        // With several video blocks, the player is rebuilt for each one, so the
                        // last block's URL ends up configured.
                        holder.gsyVideoOptionBuilder
                                .setThumbImageView(holder.thumbImageView)
                                .setIsTouchWiget(false)
                                .setIsTouchWigetFull(false)
                                .setCacheWithPlay(false)
                                .setPlayTag(TAG)
                                .setShowFullAnimation(false)
                                .setUrl(pic)
                                .setPlayPosition(getPosition(holder))
                                .build(holder.videoPlayer);
                    }
                }
            }
        }
        // Only type 1 blocks contribute text; video URLs are not shown.
        holder.mTvContent.setText(content);
        holder.mTvTitle.setText(title);
        String p = holder.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        // Author name comes from getUsername, or from getUser_name when that is empty.
        if(TextUtils.isEmpty(item.getUsername())){
            String s = String.format(p, item.getUser_name());
            holder.mTvPerson.setText(s);
        }else{
            String s = String.format(p, item.getUsername());
            holder.mTvPerson.setText(s);
        }
        // Publish time is add_time, or create_time when add_time is empty.
        if(!TextUtils.isEmpty(item.getAdd_time())){
            holder.mTvTimePush.setText(item.getAdd_time());
        }else{
            holder.mTvTimePush.setText(item.getCreate_time());
        }

        // An all-zero update time means "not updated", so add_time is shown instead.
        if("0000-00-00 00:00:00".equals(item.getUpdate_time())) {
            holder.mEtTime.setText(item.getAdd_time());
        } else {
            holder.mEtTime.setText(item.getUpdate_time());
        }

    }


    class LiveImgVideoViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvContent, mTvTitle, mTvPerson, mTvTimePush, mEtTime;
        private GraphicInfo mItem;
        private FcPlayer videoPlayer;
        private ImageView thumbImageView;
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;

        public LiveImgVideoViewHolder(View itemView) {
            super(itemView);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvPerson = (TextView) itemView.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) itemView.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) itemView.findViewById(R.id.et_time);
            TextView tvDelete = (TextView) itemView.findViewById(R.id.tv_delet);
            TextView tvEditBtn = (TextView) itemView.findViewById(R.id.tv_edit_btn);
            // The player lives in the row layout; the thumbnail below is created in code instead.
            videoPlayer = (FcPlayer) itemView.findViewById(R.id.fc_player_graphic);
            videoPlayer.enableListMode();
            // One thumbnail view per holder, reused across binds, which is why it must be detached
            // before reuse.
            thumbImageView = new ImageView(itemView.getContext());
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The same builder is reused on every bind, and each bind sets all of its options
            // again before building.
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            tvEditBtn.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });
            // Listeners set once per holder read mItem when tapped, so they report the entry bound
            // most recently.
            tvDelete.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }
}
