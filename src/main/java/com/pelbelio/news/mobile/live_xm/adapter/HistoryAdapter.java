/*
 * Lists a user's scheduled and past live broadcasts and lets them start streaming from a row's
 * status button. The constructor builds one RxPermissions instance and one top-rounded Glide
 * option set, both shared by all rows. onBindViewHolder stores the History in the holder, formats
 * its time range, loads the cover and styles the button by status. Tapping the button runs toLive,
 * which checks the status and start time and then requests camera, storage and audio permissions.
 * If they are granted, it opens one of two push activities, chosen by TmDevkit's live type,
 * passing the push URL, live id and end time.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.live_xm.HwLivePushActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.SWCameraStreamingActivity;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.devkit.TmDevkit;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    /**
     * Held by reference, so callers must notify the adapter after changing it.
     */
    private List<History> mList;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    /**
     * Serves as the context for inflating rows and showing Toasts, and as the origin of the push
     * activity intents.
     */
    private Activity activity;
    private RxPermissions rxPermissions;
    /**
     * Rounds the top corners only, with radius 8, and is shared across every row.
     */
    private final RequestOptions optionsRounded;

    public HistoryAdapter(List<History> list, AppCompatActivity activity) {
        this.mList = list;
        this.activity = activity;
        this.rxPermissions = new RxPermissions(activity);
        RoundedCornersTransform2 transform = new RoundedCornersTransform2(activity, 8,
                RoundedCornersTransform2.CornerType.TOP);
        optionsRounded = new RequestOptions().transform(transform);
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.videoa01_history_item_layout,
                parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {

        History item = mList.get(position);
        holder.item = item;
        // Stays null when either time fails to parse, which leaves the time view blank rather than
        // failing the bind.
        String time = null;
        try {
            String stime = toDateFormat.format(dateFormat.parse(item.getStart_time()));
            String etime = toDateFormat.format(dateFormat.parse(item.getEnd_time()));
            // toDateFormat yields 16 characters in the form "yyyy.MM.dd HH:mm", so substring(11,
            // 16) keeps only the end's HH:mm after the full start date and time.
            time = stime + " - " + etime.substring(11, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.timeTv.setText(time);
        holder.titleTv.setText(item.getTitle());
        // Stays empty when the item has no attachment, which avoids dereferencing a null
        // attachment.
        String url = "";
        if (item.getAttachment() != null) {
            url = item.getAttachment().getUrl();
        }
        Glide.with(holder.coverImg).load(url).apply(optionsRounded).into(holder.coverImg);
        //设置按钮样式
        int status = item.getStatus();
        // Statuses 0, 1 and 3 (pending, live and disconnected) share the blue style with white
        // text and differ only in label. Any other value, including unknown ones, gets the grey
        // completed style.
        if (status == 0) {
            holder.statusBtn.setText("待直播");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(0xffffffff);
        } else if (status == 1) {
            holder.statusBtn.setText("直播中");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(0xffffffff);
        } else if (status == 3) {
            holder.statusBtn.setText("已断开");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#147ad8"));
            holder.statusBtn.setTextColor(0xffffffff);
        } else {
            holder.statusBtn.setText("已完成");
            holder.statusBtn.setBackgroundColor(Color.parseColor("#eaebec"));
            holder.statusBtn.setTextColor(Color.parseColor("#939495"));
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inner, not static, so it can read the adapter's activity and rxPermissions when starting a
     * live.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {

        private ImageView coverImg;

        public TextView titleTv;

        private TextView timeTv;

        private Button statusBtn;

        private History item;

        HistoryHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            coverImg = itemView.findViewById(R.id.cover_img);
            titleTv = itemView.findViewById(R.id.title_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            statusBtn = itemView.findViewById(R.id.status_btn);
            statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    toLive();
                }
            });
        }

        /**
         * 去直播
         */
        private void toLive() {
            // item is the History set by the last bind of this row, so the button always acts on
            // what the row shows.
            int status = item.getStatus();
            // Only pending, live and disconnected rows can start pushing.
            if (status != 0 && status != 1 && status != 3) {
                return;
            }
            // 0待开始
            if (status == 0 && !checkTime(item.getStart_time())) {
                // Reached for a pending live whose start time has not yet come, or whose start
                // time cannot be parsed, since checkTime returns false in that case. Live and
                // disconnected rows never reach this check.
                Toast.makeText(coverImg.getContext(), "时间未到，暂不能开始直播", Toast.LENGTH_SHORT).show();
                return;
            }
            // RxPermissions emits a single true only if all four permissions are granted, so any
            // one refusal leads to the denial toast.
            rxPermissions
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                                    .RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                // Converted to epoch milliseconds for the end_time extra. An
                                // exception thrown inside this consumer, such as a parse failure
                                // here, is delivered to the error consumer below, which shows the
                                // same permission-denied toast.
                                Date endTime = sdf.parse(item.getEnd_time());
                                Intent intent;
                                // Live type 1 selects HwLivePushActivity; any other value falls
                                // back to SWCameraStreamingActivity. Both receive the same three
                                // extras.
                                if(TmDevkit.getInstance().getLiveType() == 1) {
                                    intent = new Intent(activity, HwLivePushActivity.class);
                                }else {
                                    intent = new Intent(activity, SWCameraStreamingActivity.class);
                                }
                                intent.putExtra("stream_publish_url", item.getPush_url());
                                intent.putExtra("live_id", item.getId());
                                //结束时间
                                intent.putExtra("end_time", endTime.getTime());
                                activity.startActivity(intent);
                            } else {
                                Toast.makeText(activity, "直播权限被拒绝，无法开始直播", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            Toast.makeText(activity, "直播权限被拒绝，无法开始直播", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Returns true only when the start time parses and the current time is at or past it; a
         * start one minute in the future gives false. A parse failure is printed and also yields
         * false.
         */
        private boolean checkTime(String startTime) {
            boolean canLive = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date sDate = sdf.parse(startTime);
                long sTime = sDate.getTime();
                if (System.currentTimeMillis() >= sTime) {
                    canLive = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return canLive;
        }

    }

}
