package com.pelbelio.news.mobile.live_xm.new_live.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;

/**
 * 直播 with the "out_title" style: the same row as {@link Live2BigBinder} (state, countdown,
 * booking, share, comments, opening the live), with the title below the cover instead of on it.
 */
public class LiveOutTitleBinder extends Live2BigBinder {

    @Override
    @NonNull
    protected BigImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BigImageViewHolder(inflater.inflate(R.layout.live_list_out_title_item, parent, false));
    }
}
