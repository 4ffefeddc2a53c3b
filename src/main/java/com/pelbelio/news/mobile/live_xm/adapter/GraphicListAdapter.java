/*
 * Lists graphic live sessions with a cover, a title and a time range, and routes taps to viewing,
 * posting or editing screens. onBindViewHolder stores each row's LiveDetailsRes in the holder's
 * mItem. The three click handlers are set once in the holder's constructor and read mItem later,
 * so each one acts on the item last bound to that row. A plain tap opens the native player when
 * the item has no H5 URL and otherwise hands off to LiveUtils.startLive. The add and edit buttons
 * open the post-creation and post-editing screens, keyed by live id.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.CreateGraphicLiveActivity;
import com.pelbelio.news.mobile.live_xm.LiveImgEditActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.LiveUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * @类描述 图直播列表适配器
 */
public class GraphicListAdapter extends RecyclerView.Adapter<GraphicListAdapter.GraphicListViewHolder> {


    /**
     * This is the caller's list itself, not a copy, so callers must notify this adapter after
     * changing it.
     */
    private List<LiveDetailsRes> mList;

    /**
     * Parses the server timestamps; toDateFormat then reformats them for display.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    public GraphicListAdapter(List<LiveDetailsRes> list) {
        this.mList = list;
    }

    @NonNull
    @Override
    public GraphicListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videoa01_pic_history_item_layout,
                parent, false);
        return new GraphicListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GraphicListViewHolder holder, int position) {
        LiveDetailsRes item = mList.get(position);
        holder.mItem = item;
        // Stays null if either timestamp fails to parse, which leaves the time view blank.
        String time = null;
        try {
            String stime = toDateFormat.format(dateFormat.parse(item.startTime));
            String etime = toDateFormat.format(dateFormat.parse(item.endTime));
            // toDateFormat produces "yyyy.MM.dd HH:mm", which is 16 characters, so characters 11
            // to 15 are the end's HH:mm. The row therefore shows the full start date and time, a
            // dash, then only the end's clock time.
            time = stime + " - " + etime.substring(11, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.timeTv.setText(time);
        holder.titleTv.setText(item.getTitle());
        // The cover is the first attachment's URL, so each item is expected to carry at least one
        // attachment.
        String url = item.getAttchments().get(0).getUrl();
        Glide.with(holder.coverImg).load(url).into(holder.coverImg);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static, so it cannot reach adapter fields; everything the click handlers need comes through
     * mItem.
     */
    static class GraphicListViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImg;

        private TextView titleTv;

        private TextView timeTv;

        private LiveDetailsRes mItem;

        GraphicListViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            coverImg = itemView.findViewById(R.id.cover_img);
            titleTv = itemView.findViewById(R.id.title_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            TextView textViewEdit = itemView.findViewById(R.id.tv_edit);
            TextView textViewAdd = itemView.findViewById(R.id.tv_add);
            itemView.setOnClickListener(v -> {
                Context ctx = v.getContext();
                // An empty or null h5LiveUrl selects the in-app player and passes the id as
                // PARAM_LIVE_ID.
                if(TextUtils.isEmpty(mItem.h5LiveUrl)){
                    Intent intent = new Intent(ctx, VideoNewPlayActivity.class);
                    intent.putExtra("PARAM_LIVE_ID", mItem.getId());
                    ctx.startActivity(intent);
                } else {
                    LiveUtils.startLive(ctx, mItem);
                }
            });
            textViewAdd.setOnClickListener(view -> {
                //发帖子
                Intent intent = new Intent(itemView.getContext(), CreateGraphicLiveActivity.class);
                intent.putExtra("live_id", mItem.getId());
                itemView.getContext().startActivity(intent);
            });
            textViewEdit.setOnClickListener(view -> {
                //编辑帖子
                Intent intent = new Intent(itemView.getContext(), LiveImgEditActivity.class);
                intent.putExtra("live_id", mItem.getId());
                intent.putExtra("live_title", mItem.getTitle());

                itemView.getContext().startActivity(intent);
            });
        }

    }

}
