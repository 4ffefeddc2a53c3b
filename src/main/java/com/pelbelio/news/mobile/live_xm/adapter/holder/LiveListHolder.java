/*
 * Holds the views of one live-list row: cover and title, the source's logo and name, three count
 * labels, the share button, the state label and the 360° mark. An adapter sets their contents.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * A live of the live list (live_list_item_layout): cover, title, the station's logo and name,
 * counts, share, its state and the 360° mark.
 */
public class LiveListHolder extends RecyclerView.ViewHolder {
    public ImageView coverImg;
    public TextView titleTv;
    public ImageView sourceCoverImg;
    public TextView sourceTitleTv;
    public TextView likeCountTv;
    public TextView commentAbleCountTv;
    public TextView countNumTv;
    public ImageView shareIV;
    /**
     * Bound to live_state_tv, so this holds the live's state label despite its plain name.
     */
    public TextView text;
    public ImageView image_vr360;

    public LiveListHolder(View itemView) {
        super(itemView);
        // Each lookup happens once when the holder is made. An id absent from the row layout
        // leaves that field null, and the adapter must then not touch it.
        coverImg = itemView.findViewById(R.id.cover_img);
        titleTv = itemView.findViewById(R.id.title_tv);
        sourceCoverImg = itemView.findViewById(R.id.source_cover_img);
        sourceTitleTv = itemView.findViewById(R.id.source_title_tv);
        likeCountTv = itemView.findViewById(R.id.like_count_tv);
        // Bound to commentable_count_tv, next to the like count and count_num_tv as the row's
        // three numbers.
        commentAbleCountTv = itemView.findViewById(R.id.commentable_count_tv);
        countNumTv = itemView.findViewById(R.id.count_num_tv);
        shareIV = itemView.findViewById(R.id.share_iv);
        text = itemView.findViewById(R.id.live_state_tv);
        image_vr360 = itemView.findViewById(R.id.image_vr360);
    }
}
