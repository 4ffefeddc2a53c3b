/*
 * Binds a video list row that has an embedded FcPlayer, plus title, source logo and name, date,
 * and watch, comment and praise counts. The ViewHolder constructor sizes the player and attaches
 * every listener once. These listeners read mItem, which bind() replaces, so each action applies
 * to the item currently shown. The fullscreen button enables the orientation helper, and quitting
 * fullscreen returns to portrait and disables it again. A row click opens an audio or video screen
 * by item type, while share, star, cast and praise go through VideoUtils, VideoPlayRequest or
 * SearchDialogActivity.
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

public class VideoTitleOutViewBinder extends ItemViewBinder<VideoItem, VideoTitleOutViewBinder.ViewHolder> {

    /**
     * The circle-crop options are built once per binder, shared by all its holders, and applied
     * only to the source logo.
     */
    private final RequestOptions mOptions = new RequestOptions()
            .transform(new CropCircleTransformation());

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.video_list_item_title_out_style_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        holder.bind(item);
        // trackShow runs on every bind, so a row that scrolls out and back into view is reported
        // again.
        VideoUtils.trackShow(item.getVideo_id(), "视频");
    }

    /**
     * A non-static inner class, so bind() can use the binder's shared mOptions.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOutTitle;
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
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;
        private VideoItem mItem;
        private ImageView mPlayerCover;
        private int themeColor;
        private int ItemWidth;
        private OrientationUtils mOrientationUtils;

        ViewHolder(View itemView) {
            super(itemView);
            tvOutTitle = (TextView) itemView.findViewById(R.id.tv_out_video_title);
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
            // The cover view is created in code rather than inflated, and bind() hands it to the
            // option builder as the player thumbnail.
            mPlayerCover = new ImageView(itemView.getContext());
            mPlayerCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            themeColor = ServerConfig.getThemeColor(itemView.getContext());
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Screen width in pixels minus 24dp of margin. For example, a 1080px wide screen at
            // density 3 gives 1080 - 72 = 1008.
            ItemWidth = wm.getDefaultDisplay().getWidth() - CommonUtils.dip2px(itemView.getContext(), 24.0F);
            ViewGroup.LayoutParams layoutParams = listPlayer.getLayoutParams();
            // The ratio 1.77 approximates 16:9, and the int cast truncates, so 1008 / 1.77 =
            // 569.49 becomes 569 pixels high.
            layoutParams.height = (int) (ItemWidth / 1.77);
            listPlayer.setLayoutParams(layoutParams);

            // mOrientationUtils belongs to this holder, so each holder has its own instance
            // tied to its own player and activity.
            if (mOrientationUtils == null) {
                mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(itemView.getContext()), listPlayer);
                // The helper starts disabled and ignoring system rotation; only the fullscreen
                // button and the orientation callback in bind() enable it.
                mOrientationUtils.setRotateWithSystem(false);
                mOrientationUtils.setEnable(false);
            }

            listPlayer.enableListMode();
            listPlayer.enableTitle(false);
            //设置全屏按键功能
            listPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    listPlayer.setOpenScreenListener(false);
                    // The helper is enabled before entering fullscreen so that device rotation is
                    // followed while fullscreen lasts.
                    mOrientationUtils.setEnable(true);
                    listPlayer.startWindowFullscreen(itemView.getContext(), false, true);
                }
            });
            listPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Portrait is restored before the helper is disabled again, and only then does
                    // the default callback run.
                    mOrientationUtils.backToProtVideo();
                    mOrientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }
            });

            ImageView imvShare = (ImageView) itemView.findViewById(R.id.imv_share);
            listPlayer.setOnStartDanmuListener(new OnClicksListener() {
                @Override
                public void onStar(CheckBox mStar) {
                    // A new request is built for each tap from the current mItem, so the star
                    // applies to the row shown now.
                    VideoPlayRequest mRequest = new VideoPlayRequest(listPlayer.getContext(), mItem);
                    mRequest.starVideo(mStar.isChecked(), mStar, mItem, "视频");
                }

                @Override
                public void onDlna() {
                    // Local playback is paused before the cast search opens. The untranscoded
                    // video_src is sent, not the transcoded URL that bind() may have given the
                    // player.
                    listPlayer.onVideoPause();
                    Context context = itemView.getContext();
                    Intent intent = new Intent(listPlayer.getContext(), SearchDialogActivity.class);
                    intent.putExtra("video_url", mItem.getVideo_src());
                    context.startActivity(intent);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // The player's orientation listener is disabled and nulled before leaving the
                    // list. That null makes the next bind() install a fresh one through
                    // setOrientation.
                    if (listPlayer.mOrientationEventListener != null && listPlayer.mOrientationEventListener.canDetectOrientation()) {
                        listPlayer.mOrientationEventListener.disable();
                        listPlayer.mOrientationEventListener = null;
                    }
                    Intent intent = new Intent();
                    Context ctx = itemView.getContext();
                    // Type 2 opens AudioDetailsActivity with the whole item, and type 3 opens
                    // AudioPlayActivity with only the theme id. Every other type opens
                    // VideoPlayActivity.
                    if (mItem.getType()==2) {//音频
                        intent.setClass(ctx,AudioDetailsActivity.class);
                        intent.putExtra("detail", mItem);
                        intent.putExtra("moduleName","音频");
                        intent.putExtra("video_id",mItem.getVideo_id());
                        ctx.startActivity(intent);
                    } else if (mItem.getType()==3){
                        intent.setClass(ctx, AudioPlayActivity.class);
                        intent.putExtra("theme_id", mItem.getThemeId());
                        ctx.startActivity(intent);
                    }else {
                        intent.setClass(ctx,VideoPlayActivity.class);
                        intent.putExtra("detail", mItem);
                        intent.putExtra("moduleName","视频");
                        intent.putExtra("video_id",mItem.getVideo_id());
                        ctx.startActivity(intent);
                    }
                }
            });
            imvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context ctx = v.getContext();
                    VideoUtils.hookShare(ctx, mItem, "视频");
                }
            });

            cbPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context ctx = v.getContext();
                    // The checkbox has already toggled when this runs, so isChecked() is the new
                    // wanted state. It is disabled before the request starts, and the checkbox and
                    // count view are handed to videoPraiseRequest.
                    cbPraise.setEnabled(false);
                    VideoPlayRequest mRequest = new VideoPlayRequest(ctx, mItem);
                    mRequest.videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "视频");
                }
            });
        }

        private void bind(VideoItem item) {
            // mItem is set first so that every listener from the constructor targets this item
            // from now on.
            mItem = item;
            Context ctx = imvSource.getContext();
            if (listPlayer.mOrientationEventListener == null) {
                // With no listener present, either on first bind or after a row click nulled it, a
                // new one is installed that passes the callback's boolean to
                // mOrientationUtils.setEnable. An existing listener is disabled instead.
                listPlayer.setOrientation((Activity) itemView.getContext(), true,isPortrait -> mOrientationUtils.setEnable(isPortrait));
            } else {
                listPlayer.mOrientationEventListener.disable();
            }

            tvSourceName.setText(AppInfoUtils.getAppName(ctx));
            tvSourceDate.setText(item.getTime());
            int praiseNum;
            // A positive matrix id means default plus actual praises, so 10 and 3 show 13;
            // otherwise the front-end count is shown as is.
            if (item.getMatrix_id() > 0) {
                praiseNum = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            } else {
                praiseNum = item.thumbsUpNumFront;
            }
            tvPraiseCount.setText(String.valueOf(praiseNum));
            Drawable drawable;
            // A nonzero like_id means already praised: the selected icon is tinted with the theme
            // color via SRC_ATOP, and the checked state is set to match so the next tap sends the
            // opposite.
            if (item.getLike_id() != 0) {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
              }
            cbPraise.setBackground(drawable);
            cbPraise.setChecked(item.getLike_id() != 0);
            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            // Real and default watch counts are summed, so 120 and 30 show 150; the same sum is
            // computed again for the player overlay.
            int watchCount = item.getScan_num() + item.getDefault_scan_num();
            tvWatchCount.setText(String.valueOf(watchCount));
            tvOutTitle.setText(item.getVideo_title());

            RequestBuilder<Drawable> rb;
            AppConfig.Config config = AppConfiger.getInstance().getConfig(ctx);
            // The configured site logo is used when the config exists and has one, otherwise the
            // app's own icon; either way the circle crop is applied.
            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                rb = Glide.with(imvSource).load(config.siteLogo);
            } else {
                rb = Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(ctx));
            }
            // setMenuView receives the same config, which may be null, along with all the menu
            // views.
            VideoPlayUtils.setMenuView(config,ivComment,tvCommentCount,tvPraiseCount,cbPraise,tvWatchCount,imvScan,imvSource,tvSourceName);
            rb.apply(mOptions).into(imvSource);

            // A view can have only one parent and adding one that already has a parent throws. The
            // single per-holder cover is therefore detached before the builder attaches it again.
            if (mPlayerCover.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
                viewGroup.removeView(mPlayerCover);
            }
            Glide.with(mPlayerCover).load(item.getVideo_img()).into(mPlayerCover);
            listPlayer.setParam(item);
            int scan_num = item.getScan_num() + item.getDefault_scan_num();
            listPlayer.setTimeAndCount(scan_num + "", item.getVideo_time());
            String videoSrc;
            // Only the first transcode entry is checked: it is used when the list is non-null and
            // non-empty and its URL is non-empty. Otherwise video_src is used, even if later
            // entries have URLs.
            if (item.getTransCode() != null && !item.getTransCode().isEmpty() && !TextUtils.isEmpty(item.getTransCode().get(0).url)) {
                videoSrc = item.getTransCode().get(0).url;
            } else {
                videoSrc = item.getVideo_src();
            }
            // The builder is reused per holder and overwritten on each bind. The play tag together
            // with the adapter position tells the list-mode player which row is playing; caching
            // while playing is off, and touch gestures are off both inline and fullscreen.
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
