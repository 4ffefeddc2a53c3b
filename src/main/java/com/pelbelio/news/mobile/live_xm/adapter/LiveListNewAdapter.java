/*
 * Newer live list adapter: each row shows a cover, the app name and logo as creator, a colored
 * state badge, a countdown, a reservation button, counters, and share, open, VR and reservation
 * actions. Each holder reads the theme color and AppConfig once when it is created, so later
 * config changes reach only holders created afterwards. The three-argument bind lets a caller
 * refresh just the countdown by passing a LiveDetailsRes as payload, while an empty payload falls
 * through to the full bind. Reservation taps share one LivePlayRequest that is created lazily and
 * then reused.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;
import com.pelbelio.news.mobile.live_xm.util.VideoTimeUtils;
import com.pelbelio.news.mobile.live_xm.video.LivePlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.xw.vrlibrary.manager.VR360ConfigBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播列表数据适配器
 */

public class LiveListNewAdapter extends RecyclerView.Adapter<LiveListNewAdapter.LiveNewViewHolder> {

    /**
     * Circle-crop options for the creator logo.
     */
    private RequestOptions mOptions;

    /**
     * The initial empty list is replaced by the constructor argument, so the adapter reads the
     * caller's list directly.
     */
    private List<LiveDetailsRes> mList = new ArrayList<>();

    /**
     * Created on the first reservation tap with that row's context and reused for every later tap.
     */
    private LivePlayRequest request;

    public LiveListNewAdapter(Context context, List<LiveDetailsRes> list) {
        this.mList = list;
        mOptions = new RequestOptions()
                 .transform(new CropCircleTransformation());
    }

    /**
     * Caches the row's views together with the theme color and config, so binds do not re-read
     * settings.
     */
    class LiveNewViewHolder extends RecyclerView.ViewHolder {
        private TextView textState;
        private TextView textTime;
        private TextView reservationNum;
        private TextView tvReservation;
        private TextView tvLiveTitle;
        private TextView tvStartTime;
        private TextView tvLiveComment;
        private ImageView imageComment;
        private ImageView imageCoverLive;
        private ImageView shareImg;
        private LinearLayout linearImgBtn;
        private LinearLayout linearCountdown;
        private ImageView imageVr360;
        private ImageView creator_logo;
        private TextView creator_name;
        private View view_line;
        private TextView tv_attent;
        private int themeColor;
        private AppConfig.Config config;

        public LiveNewViewHolder(View itemView) {
            super(itemView);
            textState = (TextView) itemView.findViewById(R.id.text_state);
            textTime = (TextView) itemView.findViewById(R.id.text_time);
            reservationNum = (TextView) itemView.findViewById(R.id.reservation_num);
            tvReservation = (TextView) itemView.findViewById(R.id.tv_reservation);
            tvLiveTitle = (TextView) itemView.findViewById(R.id.tv_live_title);
            tvStartTime = (TextView) itemView.findViewById(R.id.tv_start_time);
            tvLiveComment = (TextView) itemView.findViewById(R.id.tv_live_comment);
            imageComment = (ImageView) itemView.findViewById(R.id.image_comment);
            imageCoverLive = (ImageView) itemView.findViewById(R.id.image_cover_live);
            shareImg = (ImageView) itemView.findViewById(R.id.share_img);
            linearImgBtn = (LinearLayout) itemView.findViewById(R.id.linear_img_btn);
            linearCountdown = (LinearLayout) itemView.findViewById(R.id.linear_countdown);
            imageVr360 = (ImageView) itemView.findViewById(R.id.image_vr360);
            creator_logo = itemView.findViewById(R.id.creator_logo);
            creator_name = itemView.findViewById(R.id.creator_name);
            view_line = itemView.findViewById(R.id.view_line);
            tv_attent = itemView.findViewById(R.id.tv_attent);

            // Color.parseColor throws on a string it cannot parse, so creating a holder depends on
            // a valid stored theme color.
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            // The config may be null; then the comment count views keep the visibility set in the
            // layout.
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            if (config != null) {
                // Comment count visibility is decided once per holder here, not on each bind.
                if (config.isEnableCommentNum) {
                    tvLiveComment.setVisibility(View.VISIBLE);
                    imageComment.setVisibility(View.VISIBLE);
                } else {
                    tvLiveComment.setVisibility(View.GONE);
                    imageComment.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public LiveNewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveNewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_new_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull LiveNewViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full refresh; super routes it to the two-argument
        // onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is examined, and only a LiveDetailsRes is used; any other
            // payload changes nothing and does not trigger a full rebind.
            if (payloads.get(0) instanceof LiveDetailsRes) {
                LiveDetailsRes liveDetails = (LiveDetailsRes) payloads.get(0);
                // The countdown shows only in countdown mode before start. For example,
                // is_count_down 1 with liveStatus 0 shows the formatted time; liveStatus 1 hides
                // the block.
                if (liveDetails.is_count_down == 1 && liveDetails.liveStatus == 0) {
                    holder.linearCountdown.setVisibility(View.VISIBLE);
                    holder.textTime.setText(VideoTimeUtils.countDownTime(liveDetails.countdown));
                } else {
                    holder.linearCountdown.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(LiveNewViewHolder holder, int position) {
        // The adapter position is stored as the view tag.
        holder.itemView.setTag(position);
        LiveDetailsRes liveDetails = mList.get(position);
        // An impression is reported on every full bind, so a row scrolled back into view is
        // reported again.
        VideoUtils.trackShow(liveDetails.getId(), "直播");
        // The cover url stays "" unless the first attachment exists and is not null.
        String url = "";
        if (liveDetails.getAttchments().size() > 0 && liveDetails.getAttchments().get(0) != null) {
            url = liveDetails.getAttchments().get(0).getUrl();
        }
        //填充封面
        Glide.with(holder.itemView.getContext()).load(url).into(holder.imageCoverLive);
        // The creator name is always the app's name, not a value from the live entry.
        holder.creator_name.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));

        // The site logo from config is preferred; without one, the app's own bitmap is loaded,
        // circle-cropped the same way.
        if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(mOptions).into(holder.creator_logo);
        } else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(mOptions).into(holder.creator_logo);
        }
        //背景颜色对象
        GradientDrawable drawable = (GradientDrawable) holder.textState.getBackground().mutate();
        // Status 0 (not started): a red badge, with the viewer count and action row hidden and the
        // start time shown.
        if (liveDetails.liveStatus == 0) {
            drawable.setColor(Color.parseColor("#F65656"));
            holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_after));
            holder.reservationNum.setVisibility(View.GONE);
            holder.linearImgBtn.setVisibility(View.GONE);
            //判断如果是倒计时模式状态出现
            if (liveDetails.is_count_down == 1) {
                holder.linearCountdown.setVisibility(View.VISIBLE);
                holder.textTime.setText(VideoTimeUtils.countDownTime(liveDetails.countdown));
            } else {
                holder.linearCountdown.setVisibility(View.GONE);
            }
            //判断如果开启预约模式状态才出现
            if (liveDetails.openSubscribe == 1) {
                holder.tvReservation.setVisibility(View.VISIBLE);
            } else {
                holder.tvReservation.setVisibility(View.GONE);
            }
            holder.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            // This branch covers status 1 and every other value. Status 1 uses the theme color
            // with a "·" prefix; anything else shows the replay text in helpColor, falling back to
            // the theme color.
            if (liveDetails.liveStatus == 1) {

                drawable.setColor(holder.themeColor);
                holder.textState.setText("·" + holder.textState.getResources().getString(R.string.biz_live_xm_state_now));
            } else {
                holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_before));
                if (holder.config != null && !TextUtils.isEmpty(holder.config.helpColor)) {
                    drawable.setColor(Color.parseColor(holder.config.helpColor));
                } else {
                    drawable.setColor(holder.themeColor);
                }
            }
            // Hidden for started or ended lives, even though its text is still set below.
            holder.tvStartTime.setVisibility(View.GONE);
            // The viewer count shows only when the config enables it; a null config hides it.
            if (holder.config != null && holder.config.isEnableScanNum) {
                holder.reservationNum.setVisibility(View.VISIBLE);
                holder.reservationNum.setText(liveDetails.getOnline_count() + "人观看");
            } else {
                holder.reservationNum.setVisibility(View.GONE);
            }
            // Reset because a holder may be recycled from a not-started row that had these views
            // visible.
            holder.linearCountdown.setVisibility(View.GONE);
            holder.tvReservation.setVisibility(View.GONE);
            holder.linearImgBtn.setVisibility(View.VISIBLE);
            // The comment count text is only set for started or ended lives.
            holder.tvLiveComment.setText("" + liveDetails.getCommentable_count());
        }
        holder.tvLiveTitle.setText(liveDetails.getTitle());
        //填充时间
        holder.tvStartTime.setText(liveDetails.startTime + "开始");
        //分享
        holder.shareImg.setOnClickListener(v -> {
            //加载自定义分享参数
            TMLinkShare tmLinkShare = new TMLinkShare();
            String summary = liveDetails.getSummary();
            if (TextUtils.isEmpty(summary) || "".equals(summary)) {
                summary = liveDetails.getTitle();
            }
            tmLinkShare.setDescription(summary);
            tmLinkShare.setTitle(liveDetails.getTitle());

            // The configured share logo wins over the cover as the share thumbnail.
            if (holder.config != null && !TextUtils.isEmpty(holder.config.shareLogo)) {
                tmLinkShare.setThumb(holder.config.shareLogo);
            } else {
                if (liveDetails.getAttchments() != null && liveDetails.getAttchments().size() > 0) {
                    Live.AttchmentsBean bean = liveDetails.getAttchments().get(0);
                    if (!TextUtils.isEmpty(bean.getUrl())) {
                        tmLinkShare.setThumb(bean.getUrl());//分享的缩略图路径
                    }
                }
            }

            tmLinkShare.setUrl(liveDetails.shareUrl);
            // On success, this reports a forward count for the live id and a share event tagged
            // with the platform name.
            TMShareUtil.getInstance(holder.itemView.getContext()).shareLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    //分享成功
                    Log.d("info", "====分享成功===");
                    IncVideoUtils.incVideoScan(holder.itemView.getContext(), liveDetails.getId(), "forward_num");
                    VideoUtils.share(liveDetails.getId(), platform.getName(), "直播");

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });

        });
        // An empty h5LiveUrl opens the native player with the live id; otherwise
        // LiveUtils.startLiveAndId opens the item.
        holder.itemView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(liveDetails.h5LiveUrl)) {
                Intent intent = new Intent(holder.itemView.getContext(), VideoNewPlayActivity.class);
                intent.putExtra("PARAM_LIVE_ID", liveDetails.getId());
                holder.itemView.getContext().startActivity(intent);
            } else {
                LiveUtils.startLiveAndId(holder.itemView.getContext(), liveDetails);

            }

        });

        // Plays previewUrl in the embedded VR activity; with no preview address it shows a toast.
        holder.imageVr360.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(liveDetails.previewUrl)) {
                VR360ConfigBundle.newInstance()
                        // 设置视频路径
                        .setFilePath(liveDetails.previewUrl)
                        // 启动VR播放Activity
                        .startEmbeddedActivity(holder.itemView.getContext());
            } else {
                ToastUtil.showToast("视频地址为空");
            }


        });
        // Sends a reservation for this live id through the shared request object.
        holder.tvReservation.setOnClickListener(v -> {

            //处理预约数据
            if (request == null) {
                request = new LivePlayRequest(holder.itemView.getContext());
            }
            request.liveReserva(liveDetails.getId());

        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
