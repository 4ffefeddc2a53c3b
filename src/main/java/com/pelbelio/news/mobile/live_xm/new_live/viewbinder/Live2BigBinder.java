/*
 * Binds a Live2Details item to a card in a MultiType RecyclerView list. The card shows the cover
 * image, the app name and a circular logo, the title, and a state badge. Status 1 shows a red
 * badge, the start time, an optional countdown and an optional reservation button. Status 2 and
 * all other statuses show the action buttons and the comment count. A payload bind refreshes only
 * the countdown. Click listeners are attached once per holder and read whatever item was last
 * bound.
 */
package com.pelbelio.news.mobile.live_xm.new_live.viewbinder;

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
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * @description 直播
 */

public class Live2BigBinder extends ItemViewBinder<Live2Details, Live2BigBinder.BigImageViewHolder> {

    /**
     * Parses start_time in the yyyy-MM-dd HH:mm:ss pattern. A string that does not match throws
     * ParseException, which both bind methods catch and only log, leaving textTime with its
     * previous text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * The circle-crop transform is applied only to the creator logo.
     */
    private RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());

    @Override
    @NonNull
    protected BigImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BigImageViewHolder(inflater.inflate(R.layout.live_list_new_item, parent, false));
    }

    /**
     * Partial bind. If the first payload is a Live2Details, only the countdown row is refreshed.
     * Payloads of any other type do nothing, and an empty payload list falls through to the full
     * bind via super.
     */
    @Override
    protected void onBindViewHolder(@NonNull BigImageViewHolder holder, @NonNull Live2Details item, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof Live2Details) {
                Live2Details detailsRes = (Live2Details) payloads.get(0);
                // The show or hide decision reads the bound item, while the start time used for
                // the countdown is read from the payload object.
                if (item.getOpen_countdown() == 1 && item.getStatus() == 1) {
                    holder.linearCountdown.setVisibility(View.VISIBLE);
                    try {
                        // The result is the remaining milliseconds and is negative once the start
                        // has passed. For example, a start 90 seconds ahead gives about 90000,
                        // which is passed straight to VideoTimeUtils.countDownTime.
                        long countdown = dateFormat.parse(detailsRes.getStart_time()).getTime() - System.currentTimeMillis();
                        holder.textTime.setText(VideoTimeUtils.countDownTime(countdown));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    holder.linearCountdown.setVisibility(View.GONE);
                }
            }
        } else {
            super.onBindViewHolder(holder, item, payloads);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull BigImageViewHolder holder, @NonNull Live2Details item) {
        // Stores the adapter position, as of this full bind, as the item view's tag.
        holder.itemView.setTag(getPosition(holder));
        // The constructor's listeners read detailsRes, and holders are recycled, so it must be
        // reassigned on every bind or a tap would act on the previous item.
        holder.detailsRes = item;
        // Runs on every full bind, so rebinding the same item reports another show event.
        VideoUtils.trackShow(item.getId(), "直播");
        Glide.with(holder.itemView.getContext()).load(item.getLive_cover()).into(holder.imageCoverLive);
        holder.creator_name.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        // Uses the configured site logo when present, otherwise the app icon bitmap. Both are
        // circle-cropped.
        if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(mOptions).into(holder.creator_logo);
        } else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(mOptions).into(holder.creator_logo);
        }
        // mutate() gives this badge its own drawable state, so recoloring one row does not recolor
        // other rows that share the same background resource.
        GradientDrawable background = (GradientDrawable) holder.textState.getBackground().mutate();
        // Status 1 gets a fixed red badge. The action buttons are hidden and the start time is
        // shown.
        if (item.getStatus() == 1) {
            background.setColor(Color.parseColor("#F65656"));
            holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_after));
            holder.linearImgBtn.setVisibility(View.GONE);
            if (item.getOpen_countdown() == 1) {
                holder.linearCountdown.setVisibility(View.VISIBLE);
                try {
                    long countdown = dateFormat.parse(item.getStart_time()).getTime() - System.currentTimeMillis();
                    holder.textTime.setText(VideoTimeUtils.countDownTime(countdown));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                holder.linearCountdown.setVisibility(View.GONE);
            }
            // The reservation button appears only when open_subscribe is 1.
            if (item.getOpen_subscribe() == 1) {
                holder.tvReservation.setVisibility(View.VISIBLE);
            } else {
                holder.tvReservation.setVisibility(View.GONE);
            }
            holder.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            // Status 2 uses themeColor and a leading dot. Any other status uses the configured
            // helpColor, falling back to themeColor.
            if (item.getStatus() == 2) {
                background.setColor(holder.themeColor);
                holder.textState.setText("·" + holder.textState.getResources().getString(R.string.biz_live_xm_state_now));
            } else {
                holder.textState.setText(holder.textState.getResources().getString(R.string.biz_live_xm_state_before));
                if (holder.config != null && !TextUtils.isEmpty(holder.config.helpColor)) {
                    background.setColor(Color.parseColor(holder.config.helpColor));
                } else {
                    background.setColor(holder.themeColor);
                }
            }
            // Every branch sets the visibility of the same views, because a recycled holder may
            // still show the previous item's layout.
            holder.tvStartTime.setVisibility(View.GONE);
            holder.linearImgBtn.setVisibility(View.VISIBLE);
            holder.linearCountdown.setVisibility(View.GONE);
            holder.tvReservation.setVisibility(View.GONE);
            // The comment count is written only in this branch. For status 1 rows the text keeps
            // whatever a previous bind left there.
            holder.tvLiveComment.setText(String.valueOf(item.getComment_count()));
        }
        holder.tvLiveTitle.setText(item.getName());
        // Set for every status, but only visible when the status 1 branch made it visible.
        holder.tvStartTime.setText(item.getStart_time() + "开始");
    }

    /**
     * Finds views and reads themeColor and config once, at creation. Config or theme changes made
     * later are not seen by holders that already exist.
     */
    class BigImageViewHolder extends RecyclerView.ViewHolder {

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

        /**
         * Parsed from the stored theme string. It colors the status 2 badge and is the fallback
         * for other non-1 statuses.
         */
        private int themeColor;
        private Live2Details detailsRes;
        private AppConfig.Config config;
        /**
         * Created on the first reservation tap and reused for later taps on this holder.
         */
        private LivePlayRequest request;


        public BigImageViewHolder(View itemView) {
            super(itemView);
            textState = itemView.findViewById(R.id.text_state);
            textTime = itemView.findViewById(R.id.text_time);
            reservationNum = itemView.findViewById(R.id.reservation_num);
            tvReservation = itemView.findViewById(R.id.tv_reservation);
            tvLiveTitle = itemView.findViewById(R.id.tv_live_title);
            tvStartTime = itemView.findViewById(R.id.tv_start_time);
            tvLiveComment = itemView.findViewById(R.id.tv_live_comment);
            imageComment = itemView.findViewById(R.id.image_comment);
            imageCoverLive = itemView.findViewById(R.id.image_cover_live);
            shareImg = itemView.findViewById(R.id.share_img);
            linearImgBtn = itemView.findViewById(R.id.linear_img_btn);
            linearCountdown = itemView.findViewById(R.id.linear_countdown);
            imageVr360 = itemView.findViewById(R.id.image_vr360);
            creator_logo = itemView.findViewById(R.id.creator_logo);
            creator_name = itemView.findViewById(R.id.creator_name);
            view_line = itemView.findViewById(R.id.view_line);
            tv_attent = itemView.findViewById(R.id.tv_attent);
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());

            // Comment visibility is decided once from config. When config is null, the layout's
            // own visibility stays in place.
            if (config != null){
                if (config.isEnableCommentNum){
                    tvLiveComment.setVisibility(View.VISIBLE);
                    imageComment.setVisibility(View.VISIBLE);
                }else {
                    tvLiveComment.setVisibility(View.GONE);
                    imageComment.setVisibility(View.GONE);
                }
            }

            // Title and description are both the item name. The thumbnail prefers
            // config.shareLogo, then the live cover, and is otherwise left unset.
            shareImg.setOnClickListener(view -> {
                TMLinkShare linkShare = new TMLinkShare();
                String description = detailsRes.getName();
                linkShare.setDescription(description);
                linkShare.setTitle(detailsRes.getName());
                if (config != null && !TextUtils.isEmpty(config.shareLogo)){
                    linkShare.setThumb(config.shareLogo);
                } else if (!TextUtils.isEmpty(detailsRes.getLive_cover())) {
                    linkShare.setThumb(detailsRes.getLive_cover());
                }
                linkShare.setUrl(detailsRes.getShare_url());
                TMShareUtil.getInstance(itemView.getContext())
                        .shareLink(linkShare, new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Log.d("info", "====分享成功===");
                                IncVideoUtils.incVideoScan(itemView.getContext(),detailsRes.getId(),"forward_num");
                                VideoUtils.share(detailsRes.getId(), platform.getName(), "直播");
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }
                        });
            });
            // Items without a share URL open VideoNewPlayActivity with PARAM_LIVE_ID. Items with
            // one are handed to LiveUtils.startLiveAndId.
            itemView.setOnClickListener(view -> {
              if (TextUtils.isEmpty(detailsRes.getShare_url())) {
                  Intent intent = new Intent(itemView.getContext(), VideoNewPlayActivity.class);
                  intent.putExtra("PARAM_LIVE_ID",detailsRes.getId());
                  itemView.getContext().startActivity(intent);
              }else {
                  LiveUtils.startLiveAndId(itemView.getContext(),detailsRes);
              }
            });
            // Opens the 360 viewer on preview_address, or shows a toast when that address is
            // empty.
            imageVr360.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(detailsRes.getPreview_address())){
                    VR360ConfigBundle.newInstance()
                            .setFilePath(detailsRes.getPreview_address())
                            .startEmbeddedActivity(itemView.getContext());
                }else {
                    ToastUtil.showToast("视频地址为空");
                }
            });

            // Each tap sends a reservation for the currently bound item's id.
            tvReservation.setOnClickListener(v -> {
                if (request == null){
                    request = new LivePlayRequest(itemView.getContext());
                }
                request.liveReserva(detailsRes.getId());
            });

        }
    }
}
