/*
 * Shows the gift list as rows of icon, name and price, and keeps the single selection in the
 * isSelected flags of the Gift objects themselves. A tap clears every flag, sets the tapped one,
 * rebinds all rows and then calls onSelect.
 */
package com.ixnevex.fc.android.elive.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.Gift
import com.ixnevex.fc.android.elive.utils.LiveConfiger

/**
 * The gifts on sale; a tap selects one (and only one) and reports it.
 */
class GiftAdapter(private val gifts: List<Gift>, private val onSelect: (Gift) -> Unit) :
    RecyclerView.Adapter<GiftAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.elive_item_gift, parent, false))

    override fun getItemCount(): Int = gifts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = gifts[position]
        holder.name.text = gift.name
        // The price drops its fraction and is followed by the points name: 12.9 shows as 12 plus
        // integralName, and a null price shows 0.
        holder.price.text = String.format("%s%s", (gift.price ?: 0.0).toInt(), LiveConfiger.integralName)
        holder.itemView.isSelected = gift.isSelected
        Glide.with(holder.icon).load(gift.icon).into(holder.icon)
        holder.itemView.setOnClickListener {
            // The flags live on the shared list items, so the selection survives scrolling and
            // rebinding.
            gifts.forEach { it.isSelected = false }
            gift.isSelected = true
            notifyDataSetChanged()
            onSelect(gift)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.imv_gift)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val price: TextView = itemView.findViewById(R.id.tv_price)
    }
}
