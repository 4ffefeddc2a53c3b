/*
 * Binds LiveRoom items into rows of a MultiType list and hands taps back through the onClick given
 * at construction. Each bind sets the name, a state label and a cover loaded by Glide.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import me.drakeet.multitype.ItemViewBinder

/**
 * A recommended room in the drawer: cover, name and state; a tap goes there.
 */
class LiveRoomBinder(private val onClick: (LiveRoom) -> Unit) : ItemViewBinder<LiveRoom, LiveRoomBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.elive_binder_live_room, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: LiveRoom) {
        holder.name.text = item.name
        // Any status other than waiting or replay, including unknown values, is labelled as live
        // (直播中).
        holder.status.text = when (item.status) {
            LiveRoom.STATUS_WAITING -> "待直播"
            LiveRoom.STATUS_BACK -> "回放"
            else -> "直播中"
        }
        Glide.with(holder.cover).load(item.liveCover).into(holder.cover)
        // The listener is set on each bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.imv_cover)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val status: TextView = itemView.findViewById(R.id.tv_status)
    }
}
