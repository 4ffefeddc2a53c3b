/*
 * Binds each VideoItem to a rounded card with an inline FcPlayer, which is configured for list
 * playback through a GSY option builder. The binder inflates the layout, hands each item to its
 * holder's bind and then records a show event. The holder wires all of its listeners once in the
 * constructor, and they read mItem. Because bind replaces mItem on every rebind, each click acts
 * on the item currently shown. Entering and leaving fullscreen switch a per-holder
 * OrientationUtils on and off, and a tap on the card opens an audio or video screen chosen by the
 * item's type.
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
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.xw.dlnaplayer.ui.SearchDialogActivity;

import me.drakeet.multitype.ItemViewBinder;

/**
 * @description: 视频-卡片模式-圆角
 */
public class VideoRoundCardViewBinder extends ItemViewBinder<VideoItem, VideoRoundCardViewBinder.ViewHolder> {
    public static final String TAG = VideoRoundCardViewBinder.class.getName();
    /**
     * Circle-crop options used for the source logo; the field belongs to the binder, so every
     * holder this binder creates uses the same instance.
     */
    private RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.video_list_round_item_style_card_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        // Called on every bind, so the show event is recorded again whenever a recycled row shows
        // an item, including one scrolled back into view.
        holder.bind(item);
        VideoUtils.trackShow(item.getVideo_id(), "视频");
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private FcPlayer listPlayer;
        private ImageView imvScan;
        private TextView tvWatchCount;
        private ImageView imvSource;
        private TextView tvSourceName;
        private TextView tvSourceDate;
        private TextView tvCommentCount;
        private ImageView ivComment;
        private TextView tvPraiseCount;
        private CheckBox cbPraise;
        /**
         * Kept for the holder's lifetime and reused: each bind sets its thumb, URL, tag and
         * position again before build applies them to listPlayer.
         */
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        private ImageView mPlayerCover;
        private int themeColor;
        /**
         * Screen width minus 24dp, computed once per holder; it drives only the player height.
         */
        private int ItemWidth;
        /**
         * Set by bind and read by every click and player callback, so those handlers follow
         * whatever item the holder was last bound to.
         */
        private VideoItem mItem;
        private OrientationUtils mOrientationUtils;

        ViewHolder(View itemView) {
            super(itemView);
            imvScan = (ImageView) itemView.findViewById(R.id.image_scan);
            tvWatchCount = (TextView) itemView.findViewById(R.id.watch_count_tv);
            imvSource = (ImageView) itemView.findViewById(R.id.imv_source);
            tvSourceName = (TextView) itemView.findViewById(R.id.tv_source_name);
            tvSourceDate = (TextView) itemView.findViewById(R.id.tv_source_date);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            ivComment = (ImageView) itemView.findViewById(R.id.imv_comment);
            tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
            cbPraise = (CheckBox) itemView.findViewById(R.id.cb_praise);
            listPlayer = (FcPlayer) itemView.findViewById(R.id.list_player);
            // Built in code rather than taken from the layout; bind hands it to the builder as the
            // player's thumbnail.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            themeColor = ServerConfig.getThemeColor(itemView.getContext());

            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Example: on a 1080px-wide display where 24dp converts to 72px, ItemWidth is 1008 and
            // the next step sets the player height to (int)(1008 / 1.77) = 569.
            ItemWidth = wm.getDefaultDisplay().getWidth() - CommonUtils.dip2px(itemView.getContext(), 24);
            ViewGroup.LayoutParams layoutParams = listPlayer.getLayoutParams();
            // 1.77 is close to the 16:9 ratio (16 / 9 ≈ 1.778), so the player keeps roughly that
            // shape at full card width.
            layoutParams.height = (int) (ItemWidth / 1.77);
            listPlayer.setLayoutParams(layoutParams);

            if (mOrientationUtils == null) {
                // Rotation does not follow the system and starts disabled, so it only acts once
                // the fullscreen button enables it.
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), listPlayer);
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }
            listPlayer.enableListMode();
            // Order matters: the open-screen listener is switched off and orientation handling
            // enabled before fullscreen starts, so rotation applies only to the fullscreen player.
            listPlayer.getFullscreenButton().setOnClickListener(view -> {
                listPlayer.setOpenScreenListener(false);
                mOrientationUtils.setEnable(true);
                listPlayer.startWindowFullscreen(itemView.getContext(), false, true);
            });

            listPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Returns to portrait and disables orientation handling again, restoring the
                    // state set in the constructor, before the library's default quit handling
                    // runs.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }
            });

            ImageView imvShare = (ImageView) itemView.findViewById(R.id.imv_share);
            listPlayer.setOnStartDanmuListener(new OnClicksListener() {
                @Override
                public void onStar(CheckBox cb) {
                    // A new request is built on each tap from the checkbox's state after the
                    // click, so the checked value is the state being requested.
                    VideoPlayRequest request = new VideoPlayRequest(listPlayer.getContext(), mItem);
                    request.starVideo(cb.isChecked(), cb, mItem, "视频");
                }

                @Override
                public void onDlna() {
                    // Inline playback is paused before the device-search screen opens, and that
                    // screen receives video_src rather than the transcoded URL that bind may have
                    // chosen for the player.
                    listPlayer.onVideoPause();
                    Context ctx = itemView.getContext();
                    Intent detailIntent = new Intent(listPlayer.getContext(), SearchDialogActivity.class);
                    detailIntent.putExtra("video_url", mItem.getVideo_src());
                    ctx.startActivity(detailIntent);
                }
            });

            itemView.setOnClickListener(view -> {
                // The player's orientation listener is disabled and cleared before leaving, so the
                // next bind finds it null and registers a fresh one through setOrientation.
                if (listPlayer.mOrientationEventListener != null && listPlayer.mOrientationEventListener.canDetectOrientation()) {
                    listPlayer.mOrientationEventListener.disable();
                    listPlayer.mOrientationEventListener = null;
                }
                Intent intent = new Intent();
                Context ctx = itemView.getContext();
                // Type 2 opens audio details, and type 3 opens the audio player with only the
                // theme id; every other type, including 1, opens video play.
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
            });


            imvShare.setOnClickListener(view -> {
                Context ctx = view.getContext();
                String moduleName = "视频";
                VideoUtils.hookShare(ctx, mItem, moduleName);
            });

            cbPraise.setOnClickListener(view -> {
                Context ctx = view.getContext();
                // Disabled to block repeat taps while the praise request runs; the request is
                // given both the checkbox and the count view.
                cbPraise.setEnabled(false);
                VideoPlayRequest request = new VideoPlayRequest(ctx, mItem);
                request.videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "视频");
            });
        }

        private void bind(VideoItem item) {
            mItem = item;
            Context ctx = imvSource.getContext();
            // With no listener, either on the first bind or after a card tap cleared it, a new one
            // is registered that enables orientation handling when the callback reports portrait;
            // otherwise the existing listener is disabled. The cast requires the item view's
            // context to be an Activity.
            if (listPlayer.mOrientationEventListener == null) {
                listPlayer.setOrientation((Activity) itemView.getContext(), true,
                        isPortrait -> mOrientationUtils.setEnable(isPortrait));
            } else {
                listPlayer.mOrientationEventListener.disable();
            }

            tvSourceName.setText(AppInfoUtils.getAppName(ctx));
            tvSourceDate.setText(item.getTime());

            int praiseNum;
            // Example: matrix_id 5, default 10 and actual 3 give 13; when matrix_id is 0 or less,
            // only thumbsUpNumFront is shown.
            if (item.getMatrix_id() > 0) {
                praiseNum = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            } else {
                praiseNum = item.thumbsUpNumFront;
            }
            tvPraiseCount.setText(String.valueOf(praiseNum));
            Drawable drawable;
            // A non-zero like_id counts as liked: the selected icon is tinted with the theme color
            // using SRC_ATOP, and the checkbox state matches the icon.
            if (item.getLike_id() != 0) {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
            }
            cbPraise.setBackground(drawable);
            cbPraise.setChecked(item.getLike_id() != 0);
            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            int watchCount = item.getDefault_scan_num() + item.getScan_num();
            tvWatchCount.setText(String.valueOf(watchCount));

            AppConfiger appConfiger = AppConfiger.getInstance();
            AppConfig.Config config = appConfiger.getConfig(ctx);
            RequestBuilder<Drawable> rb;
            // The configured site logo is used when config exists and its logo is non-empty;
            // otherwise the app's own bitmap is used. Both are circle-cropped by mOptions.
            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                rb = Glide.with(imvSource)
                        .load(config.siteLogo);
            } else {
                rb = Glide.with(imvSource)
                        .load(AppInfoUtils.getAppBitmap(ctx));
            }
            // Called even when config is null.
            VideoPlayUtils.setMenuView(config, ivComment, tvCommentCount, tvPraiseCount,
                    cbPraise, tvWatchCount, imvScan, imvSource, tvSourceName);
            rb.apply(mOptions)
                    .into(imvSource);

            // The cover view is detached from the container a previous bind attached it to,
            // because Android throws IllegalStateException when a view that already has a parent
            // is added again.
            if (mPlayerCover.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
                viewGroup.removeView(mPlayerCover);
            }
            Glide.with(mPlayerCover).load(item.getVideo_img()).into(mPlayerCover);
            listPlayer.setParam(item);
            int scan_num = item.getScan_num() + item.getDefault_scan_num();
            listPlayer.setTimeAndCount("" + scan_num, item.getVideo_time());
            String video_url;
            // Example: a non-empty transCode list whose first url is non-empty plays that url; a
            // null list, an empty list or an empty first url falls back to video_src.
            if (item.getTransCode() != null && !item.getTransCode().isEmpty() &&
                    !TextUtils.isEmpty(item.getTransCode().get(0).url)) {
                video_url = item.getTransCode().get(0).url;
            } else {
                video_url = item.getVideo_src();
            }
            // Touch gestures are off both inline and in fullscreen, and caching while playing is
            // off; the play tag together with the adapter position tells GSY which row's player is
            // active.
            gsyVideoOptionBuilder
                    .setThumbImageView(mPlayerCover)
                    .setIsTouchWiget(false)
                    .setIsTouchWigetFull(false)
                    .setCacheWithPlay(false)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(false)
                    .setUrl(video_url)
                    .setPlayPosition(getAdapterPosition())
                    .build(listPlayer);

        }
    }
}
