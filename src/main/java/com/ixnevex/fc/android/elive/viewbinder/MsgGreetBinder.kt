/*
 * Binds a MsgGreet into a text row of a MultiType list. The holder looks up its TextView once when
 * it is created, and each bind copies the item's content into it.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.MsgGreet
import me.drakeet.multitype.ItemViewBinder

/**
 * The room's welcome text among the comments.
 */
class MsgGreetBinder : ItemViewBinder<MsgGreet, MsgGreetBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.elive_item_msg_greet, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: MsgGreet) {
        // The content goes in as is; a null content leaves the view empty.
        holder.content.text = item.content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.tv_content)
    }
}
