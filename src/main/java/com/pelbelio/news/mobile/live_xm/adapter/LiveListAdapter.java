/*
 * Binds a list of live entries into RecyclerView rows that show the cover, title, station logo and
 * name, counters and a status label, and wires each row's share, open and VR-preview actions. The
 * constructor takes the host Fragment and derives its Activity. That Activity then serves the dp
 * conversion, the station logo load, the share utility and the screens started from a row. A tap
 * on the row opens the native player through the fragment when there is no H5 address, and hands
 * the item to LiveUtils otherwise. A completed share reports a "forward_num" increment for that
 * live id.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.adapter.holder.LiveListHolder;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.xw.vrlibrary.manager.VR360ConfigBundle;

import java.util.HashMap;
import java.util.List;

public class LiveListAdapter extends RecyclerView.Adapter<LiveListHolder> {

    /**
     * Held by reference, not copied, so binding and getItemCount read the caller's current list;
     * changes to it show only after the caller notifies the adapter.
     */
    private List<LiveDetailsRes> mList;
    private Activity activity;
    private Fragment fragment;
    /**
     * Circle-crop options for the station logo, shared by every row.
     */
    private RequestOptions options = new RequestOptions().transform(new CropCircleTransformation());
    /**
     * Rounded-top options for the cover image, built in the constructor because the 5dp radius
     * needs the Activity to convert to pixels.
     */
    private RequestOptions optionsRounded;

    public LiveListAdapter(List<LiveDetailsRes> objects, Fragment fragment) {
        this.mList = objects;
        // The fragment must already be attached here: the Activity read now is used for dip2px,
        // and it is kept for every later Glide load, share and launch.
        activity = fragment.getActivity();
        this.fragment = fragment;
        RoundedCornersTransform2 roundedCornersTransform = new RoundedCornersTransform2(activity, CommonUtils.dip2px(activity , 5),
                RoundedCornersTransform2.CornerType.TOP);
        optionsRounded = new RequestOptions()
                .transform(roundedCornersTransform);
    }

    @Override
    public LiveListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_item_layout, parent, false);
        return new LiveListHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LiveListHolder holder, int position) {
        // The listeners below capture this item, so each click acts on the entry bound at the time
        // of the last bind of this holder.
        LiveDetailsRes live = mList.get(position);
        // An exception anywhere in this block skips the remaining fields inside it. The row and VR
        // listeners below are still bound.
        try {
            if (live.getAttchments() != null && !live.getAttchments().isEmpty()) {
                Glide.with(holder.coverImg).load(live.getAttchments().get(0).getUrl()).apply(optionsRounded).into(holder.coverImg);
            } else {
                // Clearing the cover when there is no attachment keeps a recycled holder from
                // showing the previous row's image.
                Glide.with(holder.coverImg).clear(holder.coverImg);
            }
            holder.titleTv.setText(live.getTitle());
            // The station logo and name are only set when a station is present; otherwise those
            // views are left as they were.
            if (null != live.getStation()) {
                Glide.with(activity).load(live.getStation().getLogo()).apply(options).into(holder.sourceCoverImg);
                holder.sourceTitleTv.setText(live.getStation().getTitle());
            }

            holder.likeCountTv.setText("" + live.getCommentable_count());
            holder.commentAbleCountTv.setText("" + live.getCommentable_count());
            // The online count is shown with the suffix "人观看", e.g. 120 becomes "120 人观看".
            holder.countNumTv.setText(live.getOnline_count() + " 人观看");
            holder.shareIV.setOnClickListener(v -> {
                Context context = v.getContext();
                TMLinkShare tmLinkShare = new TMLinkShare();
                String summary = live.getSummary();
                // An empty summary falls back to the title, so the share always carries some
                // description text.
                if (TextUtils.isEmpty(summary) || "".equals(summary)) {
                    summary = live.getTitle();
                }
                tmLinkShare.setDescription(summary);
                tmLinkShare.setTitle(live.getTitle());

                // The thumbnail is taken from the first attachment only, and only when its url is
                // non-empty.
                if (live.getAttchments() != null && live.getAttchments().size() > 0) {
                    Live.AttchmentsBean bean = live.getAttchments().get(0);
                    if (!TextUtils.isEmpty(bean.getUrl())) {
                        tmLinkShare.setThumb(bean.getUrl());//分享的缩略图路径
                    }

                }

                tmLinkShare.setUrl(live.shareUrl);
                // Only onComplete does anything; errors and cancels are ignored.
                TMShareUtil.getInstance(activity).shareLink(tmLinkShare, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        //分享成功
                        Log.d("info", "====分享成功===");
                        // Uses the holder's current context to report one forward for this live
                        // id.
                        IncVideoUtils.incVideoScan(holder.itemView.getContext(), live.getId(), "forward_num");

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });

            });

            // Status mapping: 0 is waiting, 1 is live, 2 is replay, and any other value also shows
            // the live text.
            if (live.liveStatus == 0) {
                holder.text.setText("待直播...");
            } else if (live.liveStatus == 1) {
                holder.text.setText("直播中...");
            } else if (live.liveStatus == 2) {
                holder.text.setText("回放");
            } else {
                holder.text.setText("直播中...");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // An empty h5LiveUrl means a native stream, so the player is opened with the live
                // id; otherwise LiveUtils decides how to open it.
                if (TextUtils.isEmpty(live.h5LiveUrl)) {
                    Intent intent = new Intent(activity, VideoNewPlayActivity.class);
                    intent.putExtra("PARAM_LIVE_ID", live.getId());
                    fragment.startActivity(intent);

                } else {
                    LiveUtils.startLive(activity, live);

                }

            }
        });
//        0:否，1：是
        if (live.is_panorama == 1) {
            // The VR badge is visible only when is_panorama is exactly 1; every other value hides
            // it.
            holder.image_vr360.setVisibility(View.VISIBLE);
        } else {
            holder.image_vr360.setVisibility(View.GONE);

        }

        // The VR icon plays previewUrl in the embedded VR activity; with no preview address it
        // only shows a toast.
        holder.image_vr360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (!TextUtils.isEmpty(live.previewUrl)) {
                    VR360ConfigBundle.newInstance()
                            // 设置视频路径
                            .setFilePath(live.previewUrl)
                            // 启动VR播放Activity
                            .startEmbeddedActivity(activity);
                } else {
                    ToastUtil.showToast("视频地址为空");
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
