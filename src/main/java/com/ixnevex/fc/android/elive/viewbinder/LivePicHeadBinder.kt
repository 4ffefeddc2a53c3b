/*
 * Shows a fixed heading row in a MultiType list. All its content lives in the inflated layout, so
 * binding ignores the LivePicHead item and the holder keeps no view references.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LivePicHead
import me.drakeet.multitype.ItemViewBinder

/**
 * The "图文直播" title above the image-text items.
 */
class LivePicHeadBinder : ItemViewBinder<LivePicHead, LivePicHeadBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.elive_binder_pic_head, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: LivePicHead) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
