/*
 * Shows live-room activity entries in a RecyclerView: each row displays the entry's title and,
 * when the entry has attachments, the picture of the first attachment loaded through Glide.
 * Tapping a row opens VideoNewPlayActivity with the entry's live id as the "PARAM_LIVE_ID" extra.
 * The holder keeps the last item bound to it, so the click listener it sets once at creation
 * always acts on the current row.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.LiveFeature;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络直播间活动
 *
 */
public class LiveFeatureAdapter extends RecyclerView.Adapter<LiveFeatureAdapter.ViewHolder> {

    /**
     * Adapter-owned list that is never null; setData copies entries into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    private List<LiveFeature> _datas = new ArrayList<>();

    public void setData(List<LiveFeature> data) {
        // Clearing first means a null or empty argument leaves the adapter with no rows.
        _datas.clear();
        if (data != null && !data.isEmpty()) {
            _datas.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.live_item_live_feature, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveFeature item = _datas.get(position);
        // Stored for the click listener, which is set once per holder and must read the item of
        // the current binding.
        holder._item = item;
        holder._tvTitle.setText(item.title);
        if (item.attchment != null && !item.attchment.isEmpty()) {
            Glide.with(holder.itemView)
                    .load(item.attchment.get(0).picUrl)
                    .into(holder._imv);
        } else {
            // A recycled holder may still have a load pending or an image shown from an earlier
            // row; clearing both keeps that picture off a row with no attachment.
            Glide.with(holder.itemView).clear(holder._imv);
            holder._imv.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return _datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LiveFeature _item;
        private TextView _tvTitle;
        private ImageView _imv;

        ViewHolder(View itemView) {
            super(itemView);
            _tvTitle = (TextView) itemView.findViewById(R.id.title);
            _imv = (ImageView) itemView.findViewById(R.id.imv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);

                    Context ctx = view.getContext();
                    Intent intent = new Intent(ctx, VideoNewPlayActivity.class);
                    // Reads _item at click time, so it is the item from the most recent
                    // onBindViewHolder for this holder.
                    intent.putExtra("PARAM_LIVE_ID", _item.liveId);
                    ctx.startActivity(intent);
                }
            });
        }
    }
}
