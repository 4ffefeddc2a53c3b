/*
 * Holds the avatar, user name and comment text views of one comment row, so binding can reuse
 * them.
 */
package com.pelbelio.news.mobile.live_xm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * A comment of a live (live_comment_item_layout): avatar, name and text.
 */
public class LiveCommentHolder extends RecyclerView.ViewHolder {
    public ImageView imvHead;
    public TextView mUserNameTv;
    public TextView mCommitTv;

    public LiveCommentHolder(View itemView) {
        super(itemView);
        // The views are looked up once per holder. An id missing from the inflated row leaves its
        // field null.
        imvHead = itemView.findViewById(R.id.imv_head);
        mUserNameTv = itemView.findViewById(R.id.user_name_tv);
        mCommitTv = itemView.findViewById(R.id.commit_tv);
    }
}
