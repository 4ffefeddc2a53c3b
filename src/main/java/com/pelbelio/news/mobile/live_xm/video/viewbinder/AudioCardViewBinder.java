/*
 * Binds a VideoItem to a card row in a MultiType RecyclerView list. A ViewHolder fills in the
 * title, the date, the summed praise and view counts, a circular source avatar and an embedded
 * AudioView, and each bind records a show event. Clicks are wired once in the ViewHolder
 * constructor and act on the last bound item: type 1 opens the video player and type 2 opens the
 * audio details screen. Praise taps go through VideoPlayRequest. Play events from the AudioView
 * are forwarded to the AudioCardListener given to the binder, which every holder it creates
 * shares.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.player.XAudioPlayer;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoPlayUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import me.drakeet.multitype.ItemViewBinder;

/*********************************************************
 * Tip:           音频播放卡片式itme
 *********************************************************/

public class AudioCardViewBinder extends ItemViewBinder<VideoItem, AudioCardViewBinder.ViewHolder> {

    /**
     * Receives play events from every card's AudioView; it may be null, and then those events are
     * dropped.
     */
    private AudioCardListener audioCardListener;
    /**
     * One options object, reused for every avatar load, crops the image to a circle.
     */
    private RequestOptions mOptions = new RequestOptions()
            .transform(new CropCircleTransformation());

    public AudioCardViewBinder(AudioCardListener cardListener) {
        this.audioCardListener = cardListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.audio_list_item_style_card_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A show event is tracked on every bind, so a card that scrolls out and back in is counted
     * again.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        holder.bind(item);
        VideoUtils.trackShow(item.getVideo_id(), "音频");
    }

    /**
     * Non-static so that its play listener can reach the binder's audioCardListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private int themeColor;
        private TextView tvVideoTitle;
        private ImageView imvSource;
        private TextView tvSourceName;
        private TextView tvWatchCount;
        private ImageView imvScan;
        private AudioView audioView;
        private TextView tvSourceDate;
        private TextView tvCommentCount;
        private TextView tvPraiseCount;
        private CheckBox cbPraise;
        private ImageView ivComment;
        private VideoItem mItem;

        /**
         * The item is kept in mItem because the click handlers are created once in the constructor
         * and must act on whatever item is bound when the click happens.
         */
        private void bind(VideoItem item) {

            mItem = item;
            Context context = imvSource.getContext();
            tvVideoTitle.setText(item.getVideo_title());
            tvSourceName.setText(AppInfoUtils.getAppName(context));
            tvSourceDate.setText(item.getTime());
            // Displayed praise is the default count plus the real likes, e.g. 5 default and 12
            // real show 17; the view count below is summed the same way.
            int thumbsUp = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            tvPraiseCount.setText(String.valueOf(thumbsUp));
            Drawable drawable;
            // A non-zero like id marks the item as already liked, and only then is the selected
            // icon tinted with the theme color; the checkbox's checked state is set from the same
            // test so it matches the icon.
            if (item.getLike_id() != 0) {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
            }
            cbPraise.setBackground(drawable);
            cbPraise.setChecked(item.getLike_id() != 0);
            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            int scan_num = item.getDefault_scan_num() + item.getScan_num();
            tvWatchCount.setText(String.valueOf(scan_num));
            //作者头像 用logo
            AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
            RequestBuilder<Drawable> requestBuilder;
            // The configured site logo is preferred as the avatar; with no config or an empty logo
            // URL, the app's own icon bitmap is loaded instead.
            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                requestBuilder = Glide.with(imvSource).load(config.siteLogo);
            } else {
                requestBuilder = Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(context));
            }
            requestBuilder.apply(mOptions).into(imvSource);
            // Runs after the counts and the avatar are set, handing the same config and the row's
            // menu views to VideoPlayUtils.
            VideoPlayUtils.setMenuView(config, ivComment, tvCommentCount, tvPraiseCount, cbPraise, tvWatchCount, imvScan, imvSource, tvSourceName);
            // The AudioView gets its list position, item, thumbnail and counts before updataUI, so
            // it redraws for this row rather than the one it showed before.
            audioView.positionInList = getAdapterPosition();
            audioView.setParam(item);
            Glide.with(audioView.thumb).load(item.getVideo_img()).into(audioView.thumb);
            // Same sum as scan_num above, passed as text together with the item's duration.
            int wacthCount = item.getScan_num() + item.getDefault_scan_num();
            audioView.setTimeCount(wacthCount + "", item.getVideo_time());
            audioView.updataUI();
        }

        ViewHolder(View itemView) {
            super(itemView);
            // The theme color is read once per holder and reused on every bind for the liked-icon
            // tint.
            themeColor = ServerConfig.getThemeColor(itemView.getContext());
            imvScan = itemView.findViewById(R.id.image_scan);
            tvWatchCount = itemView.findViewById(R.id.watch_count_tv);
            tvVideoTitle = itemView.findViewById(R.id.tv_video_title);
            imvSource = itemView.findViewById(R.id.imv_source);
            audioView = itemView.findViewById(R.id.audioview);
            tvSourceName = itemView.findViewById(R.id.tv_source_name);
            tvSourceDate = itemView.findViewById(R.id.tv_source_date);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count);
            tvPraiseCount = itemView.findViewById(R.id.tv_praise_count);
            cbPraise = itemView.findViewById(R.id.cb_praise);
            ivComment = itemView.findViewById(R.id.imv_comment);

            ImageView imvShare = itemView.findViewById(R.id.imv_share);

            // A row click launches by item type, passing the item, the module label and the video
            // id; any other type value does nothing.
            itemView.setOnClickListener(view -> {
                Context ctx = view.getContext();
                if (mItem.getType() == 1) {
                    //视频
                    XAudioPlayer.releaseAllAudios();
                    Intent intent = new Intent(ctx, VideoPlayActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    ctx.startActivity(intent);
                } else if (mItem.getType() == 2) {
                    //音频
                    Intent intent = new Intent(ctx, AudioDetailsActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    intent.putExtra("come_type", "audio");
                    ctx.startActivity(intent);
                }
            });

            imvShare.setOnClickListener(view -> {
                Context ctx = view.getContext();
                VideoUtils.hookShare(ctx, mItem, "音频");
            });

            cbPraise.setOnClickListener(view -> {
                Context context = view.getContext();
                // The checkbox is disabled before the request is built, blocking further taps
                // until something re-enables it; the request receives the box's current checked
                // state along with the box and the counter view.
                cbPraise.setEnabled(false);
                VideoPlayRequest videoPlayRequest = new VideoPlayRequest(context, mItem);
                videoPlayRequest.videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "音频");
            });

            // Play events are passed on together with this card's AudioView, so the listener knows
            // which card's player fired.
            audioView.setAudioPlayListener(video -> {
                if (audioCardListener != null)
                audioCardListener.OnAudioListener(video, audioView);
            });
        }
    }

    /**
     * Exposes the AudioView's id so callers can find the player inside a row view.
     */
    @IdRes
    public static int getAudioViewId() {
        return R.id.audioview;
    }

    /**
     * Callback for the binder's owner, called with the item and the AudioView whose play was
     * triggered.
     */
    public interface AudioCardListener {
        void OnAudioListener(VideoItem video, AudioView audioView);
    }
}
