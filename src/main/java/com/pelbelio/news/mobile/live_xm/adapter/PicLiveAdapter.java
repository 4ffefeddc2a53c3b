/*
 * Binds picture-and-text live posts into RecyclerView rows with the text, compere and time, an
 * optional image and a play icon. setData replaces the contents but does not notify, so the caller
 * must refresh the adapter afterwards. Each holder keeps the item it last bound, and its click
 * listener opens LivePlayerActivity with that item's cover and play url for news types 2 and 3.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.LivePlayerActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.PicLive;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文直播适配器
 */

public class PicLiveAdapter extends RecyclerView.Adapter<PicLiveAdapter.ViewHolder> {
    private List<PicLive> mDatas = new ArrayList<>();

    /**
     * A null or empty list is ignored and the old data stays, so this method cannot clear the
     * list.
     */
    public void setData(List<PicLive> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(datas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_item_pic_live, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PicLive item = mDatas.get(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * The click listener is set once per holder and reads _item, which bindData replaces, so a
     * click acts on the currently bound post.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private ImageView imageView;
        private TextView tvTime;
        private View _imvPlay;
        private PicLive _item;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            imageView = (ImageView) itemView.findViewById(R.id.imv);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            _imvPlay = itemView.findViewById(R.id.imv_play);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Only news types 2 and 3 open the player; any other type does nothing on
                    // click.
                    if(_item.newsType == 2 || _item.newsType == 3) {
                        Context ctx = itemView.getContext();
                        Intent intent = new Intent(ctx, LivePlayerActivity.class);
                        intent.putExtra("COVER_IMG", _item.img);
                        intent.putExtra("PLAY_URL", _item.url);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        private void bindData(PicLive item) {
            _item = item;
            tvContent.setText(item.content);
            // The compere and time are joined by two spaces.
            tvTime.setText(item.compere + "  " + item.time);
            // An empty image url hides the image view, so a recycled holder does not keep an old
            // picture visible.
            if (TextUtils.isEmpty(item.img)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(imageView).load(item.img).into(imageView);
            }
            // The play icon is hidden only for newsType 1; every other type shows it.
            if(item.newsType == 1) {
                _imvPlay.setVisibility(View.GONE);
            } else {
                _imvPlay.setVisibility(View.VISIBLE);
            }
        }
    }
}
