/*
 * Renders a section-header row in a MultiType list. onCreateViewHolder inflates
 * elive_binder_goods_title, and onBindViewHolder passes each LiveGoodsTitle to the holder, which
 * picks a fixed label and left icon from the item's type.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoodsTitle
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.elive_binder_goods_title.*
import me.drakeet.multitype.ItemViewBinder

class LiveGoodsTitleBinder : ItemViewBinder<LiveGoodsTitle, LiveGoodsTitleBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Passing false lets RecyclerView attach the view itself while the layout params are still
        // taken from parent.
        val view = inflater.inflate(R.layout.elive_binder_goods_title, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveGoodsTitle) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * Returning itemView lets the synthetic tv_title lookup search this row and cache the view
         * per holder.
         */
        override val containerView: View?
            get() = itemView

        fun bind(item: LiveGoodsTitle) {
            val ctx = tv_title.context
            // Only type 1 takes this branch. Every other value, including 0, falls to the
            // elive_goods_normal branch, so text and icon are always overwritten and a recycled
            // holder never keeps a stale header.
            if (item.type == 1) {
                tv_title.text = "热门"
                val d: Drawable = ctx.getDrawable(R.drawable.elive_hot)
                // The drawable goes in the left slot at its intrinsic size, and the three nulls
                // clear the top, right and bottom slots.
                tv_title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            } else {
                tv_title.text = "商品"
                val d: Drawable = ctx.getDrawable(R.drawable.elive_goods_normal)
                tv_title.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            }
        }
    }

}
