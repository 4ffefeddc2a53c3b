/*
 * Renders a video list item as a card: an inline player sized to roughly 16:9 on top, with the
 * source logo and name and the watch, comment and praise counts below. onCreateViewHolder inflates
 * the card, and the ViewHolder constructor wires the player, listeners and fixed height once per
 * holder. onBindViewHolder then calls bind for each item, which stores it in mItem, so every click
 * handler acts on the item bound last. Rotation is handled by two pieces: the player's own
 * orientation listener and a per-holder OrientationUtils, which is enabled only in fullscreen or
 * when the player's orientation callback asks for it.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.player.OnClicksListener;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoPlayUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.xw.dlnaplayer.ui.SearchDialogActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 视频Item
 */
public class VideoCardViewBinder extends ItemViewBinder<VideoItem, VideoCardViewBinder.ViewHolder> {

    /**
     * Circle-crop options shared by every holder of this binder; bind applies them only to the
     * source logo, not to the video cover.
     */
    private final RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());


    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.video_list_item_style_card_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        holder.bind(item);

        // Reported on every bind, so a row that is scrolled back into view after recycling is
        // counted again.
        VideoUtils.trackShow(item.getVideo_id(), "视频");
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imvScan;
        private TextView tvWatchCount;
        private ImageView imvSource;
        private TextView tvSourceName;
        private TextView tvSourceDate;
        private TextView tvCommentCount;
        private ImageView ivComment;
        private TextView tvPraiseCount;
        private CheckBox cbPraise;

        private FcPlayer listPlayer;
        private ImageView mPlayerCover;
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        /**
         * Item from the latest bind; the item click, share, praise, star and casting handlers all
         * read it, so they act on the right item only after bind has run.
         */
        private VideoItem mItem;
        private int themeColor;
        private int ItemWidth;
        // Per-holder orientation helper, bound to this holder's player.
        private OrientationUtils mOrientationUtils;


        ViewHolder(final View itemView) {
            super(itemView);
            imvScan = itemView.findViewById(R.id.image_scan);
            tvWatchCount = itemView.findViewById(R.id.watch_count_tv);
            imvSource = itemView.findViewById(R.id.imv_source);
            tvSourceName = itemView.findViewById(R.id.tv_source_name);
            tvSourceDate = itemView.findViewById(R.id.tv_source_date);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            ivComment = itemView.findViewById(R.id.imv_comment);
            tvPraiseCount = itemView.findViewById(R.id.tv_praise_count);
            cbPraise = itemView.findViewById(R.id.cb_praise);


            listPlayer = itemView.findViewById(R.id.list_player);
            // Cover view is created in code rather than inflated; bind reuses this one instance
            // for every item and hands it to the player builder as the thumbnail.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            themeColor = ServerConfig.getThemeColor(itemView.getContext());

            //自适应高度从，16:9
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Card width is the screen width minus 24dp of margins; for example, on a 1080 px
            // screen where 24dp converts to 72 px, the width is 1008 px.
            ItemWidth = wm.getDefaultDisplay().getWidth() - CommonUtils.dip2px(itemView.getContext(), 24);
            ViewGroup.LayoutParams layoutParams = listPlayer.getLayoutParams();
            // Dividing by 1.77 approximates 16:9, so a width of 1008 px gives (int) 569.49 = 569
            // px. The height is set once per holder, not per item.
            layoutParams.height = (int) (ItemWidth / 1.77);
            listPlayer.setLayoutParams(layoutParams);

            if (mOrientationUtils == null) {
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), listPlayer);
                // Rotation tracking starts disabled; onFullscreenClick and the orientation
                // callback in bind turn it on, and onQuitFullscreen turns it off again.
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }
            //设置直接播放不显示中间大按钮
            listPlayer.enableListMode();

            //设置播放器全屏跟随重力旋转
            listPlayer.getFullscreenButton().setOnClickListener(v -> onFullscreenClick(itemView, v));
            listPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Leaving fullscreen restores portrait and switches rotation tracking off,
                    // undoing what onFullscreenClick enabled.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }
            });
            ImageView imvShare = itemView.findViewById(R.id.imv_share);

            listPlayer.setOnStartDanmuListener(new OnClicksListener() {

                @Override
                public void onStar(CheckBox cb) {
                    // A new request object is built on each tap from the current mItem, so a
                    // recycled holder stars the item it now shows.
                    VideoPlayRequest request = new VideoPlayRequest(listPlayer.getContext(), mItem);
                    request.starVideo(cb.isChecked(), cb, mItem, "视频");
                }

                @Override
                public void onDlna() {
                    // Playback pauses before the device search screen opens. The URL passed there
                    // is the item's video_src, not the transcoded URL that bind may pick for the
                    // list player.
                    listPlayer.onVideoPause();
                    Context context = itemView.getContext();
                    Intent intent = new Intent(listPlayer.getContext(), SearchDialogActivity.class);
                    intent.putExtra("video_url", mItem.getVideo_src());
                    context.startActivity(intent);
                }
            });

            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onItemClick(itemView, v);
            });
            imvShare.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                onShareClick(v);
            });
            cbPraise.setOnClickListener(this::onPraiseClick);
        }

        final void onFullscreenClick(View itemView, View v) {
            listPlayer.setOpenScreenListener(false);
            // Rotation tracking is enabled only for the fullscreen session; the callback set in
            // the constructor switches it off on exit.
            mOrientationUtils.setEnable(true);
            listPlayer.startWindowFullscreen(itemView.getContext(), false, true);
        }


        final void onItemClick(View itemView, View view) {
            // The player's orientation listener is stopped and cleared before leaving the list, so
            // the next bind of this holder finds it null and installs a new one through
            // setOrientation.
            if (listPlayer.mOrientationEventListener != null && listPlayer.mOrientationEventListener.canDetectOrientation()) {
                listPlayer.mOrientationEventListener.disable();
                listPlayer.mOrientationEventListener = null;
            }

            Intent intent = new Intent();
            Context ctx = itemView.getContext();
            // Type 2 opens audio details with the whole item, and type 3 opens the audio player
            // with only the theme id. Any other type, including unknown ones, opens the video
            // player with the item.
            if (mItem.getType() == 2) {
                intent.setClass(ctx, AudioDetailsActivity.class);
                intent.putExtra("detail", mItem);
                intent.putExtra("moduleName", "音频");
                intent.putExtra("video_id", mItem.getVideo_id());
                ctx.startActivity(intent);
            } else if (mItem.getType() == 3) {
                intent.setClass(ctx, AudioPlayActivity.class);
                intent.putExtra("theme_id", mItem.getThemeId());
                ctx.startActivity(intent);
            } else {
                intent.setClass(ctx, VideoPlayActivity.class);
                intent.putExtra("detail", mItem);
                intent.putExtra("moduleName", "视频");
                intent.putExtra("video_id", mItem.getVideo_id());
                ctx.startActivity(intent);
            }
        }


        final void onShareClick(View view) {
            Context ctx = view.getContext();
            VideoUtils.hookShare(ctx, mItem, "视频");
        }

        final void onPraiseClick(View view) {
            Context ctx = view.getContext();
            // The checkbox is disabled before the request is sent, so more taps cannot send
            // another praise while this one is pending. The request receives the checkbox and the
            // count view.
            cbPraise.setEnabled(false);
            VideoPlayRequest request = new VideoPlayRequest(ctx, mItem);
            request.videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "视频");
        }


        private void bind(VideoItem item) {
            mItem = item;
            Context ctx = imvSource.getContext();
            // With no orientation listener yet, one is installed whose callback turns
            // OrientationUtils on or off. A listener left from an earlier bind is only disabled
            // here, not replaced.
            if (listPlayer.mOrientationEventListener == null) {
                listPlayer.setOrientation((Activity) itemView.getContext(), true, aBoolean -> {
                    mOrientationUtils.setEnable(aBoolean);
                });
            } else {
                listPlayer.mOrientationEventListener.disable();
            }

            tvSourceName.setText(AppInfoUtils.getAppName(ctx));
            tvSourceDate.setText(item.getTime());
            int praiseNum;
            // Items with a positive matrix_id show the default plus the real likes, e.g. 10
            // default and 5 real give 15; other items show thumbsUpNumFront unchanged.
            if (item.getMatrix_id() > 0) {
                praiseNum = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            } else {
                praiseNum = item.thumbsUpNumFront;
            }
            tvPraiseCount.setText(String.valueOf(praiseNum));
            Drawable drawable;
            // A nonzero like_id marks the item as already liked. The selected icon is then tinted
            // with the theme color, and the checkbox is checked to match.
            if (item.getLike_id() != 0) {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
            }
            cbPraise.setBackground(drawable);
            cbPraise.setChecked(item.getLike_id() != 0);
            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            // The watch count also adds the default count to the real one, e.g. 100 + 23 shows
            // 123; the same sum is passed to the player's overlay below.
            int watchCount = item.getDefault_scan_num() + item.getScan_num();
            tvWatchCount.setText(String.valueOf(watchCount));

            AppConfig.Config config = AppConfiger.getInstance().getConfig(ctx);
            RequestBuilder<Drawable> rb;
            // The site logo URL from the config is used when the config exists and the URL is
            // non-empty; otherwise the app's own icon bitmap is used.
            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                rb = Glide.with(imvSource).load(config.siteLogo);
            } else {
                rb = Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(ctx));
            }
            VideoPlayUtils.setMenuView(config, ivComment,tvCommentCount,tvPraiseCount,cbPraise,tvWatchCount,imvScan,imvSource,tvSourceName);
            rb.apply(mOptions).into(imvSource);


            // A view can have only one parent, so the shared cover is detached from wherever the
            // previous bind placed it before it is given to the builder again.
            if (mPlayerCover.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
                viewGroup.removeView(mPlayerCover);
            }
            Glide.with(mPlayerCover)
                    .load(item.getVideo_img())
                    .into(mPlayerCover);


            listPlayer.setParam(item);
            int scan_num = item.getScan_num() + item.getDefault_scan_num();
            listPlayer.setTimeAndCount(scan_num + "", item.getVideo_time());

            // The chosen URL feeds the reused option builder. It rebuilds the player with the
            // cover as thumbnail, touch gestures and caching off, and the play tag plus adapter
            // position that the player library uses to tell which list row is playing.
            String videoSrc;
            // The first transcoded URL is used when the list exists, is non-empty and its first
            // entry has a URL. Otherwise the original video_src plays; for example, an empty
            // transCode list falls back to video_src.
            if (item.getTransCode() == null || item.getTransCode().isEmpty() || TextUtils.isEmpty(item.getTransCode().get(0).url)) {
                videoSrc = item.getVideo_src();
            } else {
                videoSrc = item.getTransCode().get(0).url;
            }
            // 重新创建播放器
            gsyVideoOptionBuilder
                    .setThumbImageView(mPlayerCover)
                    .setIsTouchWiget(false)
                    .setIsTouchWigetFull(false)
                    .setCacheWithPlay(false)
                    .setPlayTag("video_player_list")
                    .setShowFullAnimation(false)
                    .setUrl(videoSrc)
                    .setPlayPosition(getAdapterPosition())
                    .build(listPlayer);
        }
    }
}
