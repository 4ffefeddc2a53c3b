/*
 * Turns a VideoItem into a list row with an inline player. The binder inflates the row. Each
 * holder sets up its player, fullscreen rotation, and the share, praise, star, cast and row-click
 * handlers once in its constructor. bind() then fills in the counts, source logo, cover and play
 * URL. Every handler reads the holder's mItem, which bind sets, so a handler acts on the item most
 * recently bound to that holder. After each bind, onBindViewHolder reports the item shown through
 * VideoUtils.trackShow.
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
 * Binds one VideoItem to a full-width row with an inline player, a source logo, and praise,
 * comment and watch counts. Each holder keeps its own OrientationUtils, bound to its own player.
 */
public class VideoFullSreenBinder extends ItemViewBinder<VideoItem, VideoFullSreenBinder.ViewHolder> {
    /**
     * Passed to the option builder as the play tag for every player in this list.
     */
    public static final String TAG = VideoFullSreenBinder.class.getName();

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.video_list_full_screen_item_style_layout, viewGroup, false);
        return new ViewHolder(root);
    }

    /**
     * One instance is shared by all holders of this binder; bind applies it to the source logo so
     * the logo is cropped to a circle.
     */
    private RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull VideoItem videoItem) {
        // The holder is filled before the show is tracked, so tracking always follows a complete
        // bind.
        viewHolder.bind(videoItem);
        VideoUtils.trackShow(videoItem.getVideo_id(), "视频");
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only by bind and read by every click listener, so it is null until the first bind.
         */
        private VideoItem mItem;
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
         * The screen width minus the pixel size CommonUtils.dip2px gives for 24; the player height
         * is derived from it.
         */
        private int ItemWidth;
        private int themeColor;
        private OrientationUtils mOrientationUtils;

        ViewHolder(View itemView) {
            super(itemView);
            themeColor = ServerConfig.getThemeColor(itemView.getContext());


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

            // The cover view is built in code rather than taken from the layout, and bind hands it
            // to the player builder as the thumbnail.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

            WindowManager wm = (WindowManager) itemView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            ItemWidth = wm.getDefaultDisplay().getWidth() - CommonUtils.dip2px(itemView.getContext(), 24.0F);
            // player height follows a 16:9 ratio of the item width
            ViewGroup.LayoutParams layoutParams = listPlayer.getLayoutParams();
            // The cast truncates the height. For example, if ItemWidth is 1008, then 1008 / 1.77
            // is 569.49, which gives a height of 569.
            layoutParams.height = (int) (ItemWidth / 1.77);

            listPlayer.setLayoutParams(layoutParams);

            // Created by each holder with its own player.
            // Rotation stays off until fullscreen is requested.
            if (mOrientationUtils == null) {
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()),
                        listPlayer);
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }


            listPlayer.enableListMode();


            // Turns on orientation handling before fullscreen starts; onQuitFullscreen below turns
            // it off again.
            listPlayer.getFullscreenButton().setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                listPlayer.setOpenScreenListener(false);
                //通过OrientationUtils来控制全屏，注意！！！！是setEnable(true)，而不是setEnable(false)。
                mOrientationUtils.setEnable(true);
                listPlayer.startWindowFullscreen(itemView.getContext(), false, true);
            });

            listPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // On leaving fullscreen, the screen goes back to portrait and rotation is
                    // disabled again before the library's default handling runs.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }
            });


            ImageView imvShare = itemView.findViewById(R.id.imv_share);

            listPlayer.setOnStartDanmuListener(new OnClicksListener() {
                @Override
                public void onStar(CheckBox startView) {
                    // Builds a new request on each tap for the item currently bound; the box's
                    // checked state tells starVideo which way to toggle.
                    VideoPlayRequest playRequest = new VideoPlayRequest(listPlayer.getContext(), mItem);
                    playRequest.starVideo(startView.isChecked(), startView, mItem, "视频");

                }

                @Override
                public void onDlna() {

                    // Pauses playback before opening the device search screen. Only video_src is
                    // sent, not the transcoded URL that bind may have chosen for playback.
                    listPlayer.onVideoPause();

                    Context context = itemView.getContext();
                    Intent intent = new Intent(listPlayer.getContext(), SearchDialogActivity.class);
                    intent.putExtra("video_url", mItem.getVideo_src());
                    context.startActivity(intent);

                }
            });

            // Before leaving the list, this disables and clears the player's orientation listener
            // if one exists and can detect orientation. Because the field is then null, the next
            // bind installs a new listener through setOrientation.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if(listPlayer.mOrientationEventListener != null
                        && listPlayer.mOrientationEventListener.canDetectOrientation()){
                    listPlayer.mOrientationEventListener.disable();
                    listPlayer.mOrientationEventListener = null;
                }
                Intent intent = new Intent();
                Context ctx = itemView.getContext();
                // Chooses the screen from the item type. Type 2 opens audio details with the whole
                // item, type 3 opens the audio player with only the theme id, and any other type
                // opens the video player.
                if (mItem.getType() == 2) {
                    intent.setClass(ctx, AudioDetailsActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    ctx.startActivity(intent);
                } else if(mItem.getType() == 3) {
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
                AutoTrackerAgent.onViewClick(view);
                Context ctx = view.getContext();
                VideoUtils.hookShare(ctx, mItem, "视频");
            });

            cbPraise.setOnClickListener(view1 -> {
                AutoTrackerAgent.onViewClick(view1);
                Context ctx = view1.getContext();
                // The box is disabled before the request, and the request receives the box and the
                // count view. Only bind sets it enabled again.
                cbPraise.setEnabled(false);
                VideoPlayRequest playRequest = new VideoPlayRequest(ctx, mItem);
                playRequest.videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "视频");

            });
        }

        private void bind(VideoItem item) {

            mItem = item;

            Context ctx = imvSource.getContext();

            // The first bind creates the player's orientation listener, and its callback enables
            // or disables this holder's OrientationUtils. On later binds, the existing listener is
            // disabled instead.
            if(listPlayer.mOrientationEventListener == null){
                listPlayer.setOrientation((Activity) itemView.getContext(), true,
                        isDetectOrientation -> mOrientationUtils.setEnable(isDetectOrientation));
            } else{
                listPlayer.mOrientationEventListener.disable();
            }


            tvSourceName.setText(AppInfoUtils.getAppName(ctx));

            tvSourceDate.setText(item.getTime());

            int praiseNum = 0;

            // The praise total depends on matrix_id. When it is positive, the default and real
            // counts are added: a default of 10 plus 3 real likes shows 13. Otherwise the
            // front-end value is shown as it is.
            if (item.getMatrix_id() > 0) {
                praiseNum = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            } else {
                praiseNum = item.thumbsUpNumFront;
            }


            tvPraiseCount.setText(String.valueOf(praiseNum));

            Drawable drawable = null;

            // A nonzero like_id counts as already liked. In that case the icon is the selected
            // praise icon tinted with the theme color, and the box is checked below to match.
            if (item.getLike_id() != 0) {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
            }

            cbPraise.setBackground(drawable);
            cbPraise.setChecked(item.getLike_id() != 0);
            cbPraise.setEnabled(true);

            tvCommentCount.setText(String.valueOf(item.getComment_num()));

            // The default count plus the real count; the same sum is passed to the player at
            // setTimeAndCount.
            int watchCount = item.getDefault_scan_num() + item.getScan_num();

            tvWatchCount.setText(String.valueOf(watchCount));

            AppConfig.Config config = AppConfiger.getInstance().getConfig(ctx);
            RequestBuilder<Drawable> rb = null;
            // Uses the configured site logo when the config exists and the logo is non-empty;
            // otherwise it falls back to the app's own icon bitmap.
            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                rb = Glide.with(imvSource).load(config.siteLogo);
            } else {
                rb = Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(ctx));
            }

            // Receives the config even when it is null, along with every count and source view.
            VideoPlayUtils.setMenuView(config,ivComment,tvCommentCount,tvPraiseCount,cbPraise,tvWatchCount,imvScan,imvSource, tvSourceName);

            rb.apply(mOptions).into(imvSource);

            // A view can have only one parent. The reused cover is detached from its previous
            // player before the builder attaches it again.
            if (mPlayerCover.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
                viewGroup.removeView(mPlayerCover);
            }

            Glide.with(mPlayerCover).load(item.getVideo_img()).into(mPlayerCover);

            listPlayer.setParam(item);

            int scan_num = item.getScan_num() + item.getDefault_scan_num();

            listPlayer.setTimeAndCount("" + scan_num, item.getVideo_time());

            String videoSrc = null;

            // Prefers the first transcoded URL, but only when the list is non-null and non-empty
            // and that URL is non-empty. Otherwise it plays video_src.
            if (item.getTransCode() != null && !item.getTransCode().isEmpty() && !TextUtils.isEmpty(item.getTransCode().get(0).url)) {
                videoSrc = item.getTransCode().get(0).url;
            } else {
                videoSrc = item.getVideo_src();
            }

            // The holder reuses one builder and rebuilds the player on every bind. Touch gestures
            // are off in both the list and fullscreen, caching is off, and the play position is
            // the current adapter position.
            gsyVideoOptionBuilder
                    .setThumbImageView(mPlayerCover)
                    .setIsTouchWiget(false)
                    .setIsTouchWigetFull(false)
                    .setCacheWithPlay(false)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(false)
                    .setUrl(videoSrc)
                    .setPlayPosition(getAdapterPosition())
                    .build(listPlayer);
        }
    }
}
