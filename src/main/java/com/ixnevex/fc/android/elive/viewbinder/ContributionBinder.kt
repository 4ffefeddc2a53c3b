/*
 * Draws one ranked user row of a contribution list from a UserInfo. The row shows the name, wealth
 * level, an optional anchor level, the formatted contribution amount, the round portrait, and a
 * rank label whose colour and crown depend on the holder's adapter position. All portrait loads
 * share one set of Glide options held in the companion object. Views are recycled, so every branch
 * sets both visibility and content and no row keeps leftovers from its previous item.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.graphics.Color
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.utils.LiveConfiger
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

/**
 * 贡献榜item
 */
class ContributionBinder : ItemViewBinder<UserInfo, ContributionBinder.ViewHolder>() {
    companion object {
        /**
         * Built once and shared by every holder: default head as placeholder and error image, plus
         * a circle crop.
         */
        private val sOptions = RequestOptions()
            .error(R.mipmap.elive_default_head)
            .placeholder(R.mipmap.elive_default_head)
            .transform(CropCircleTransformation())
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.elive_binder_contribution,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: UserInfo) {
        holder.bind(item)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(item: UserInfo) {
            itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            itemView.findViewById<TextView>(R.id.iv_wealth_txt).text = item.userLevel?.toString()
            // A null or non-positive matrixId hides the whole anchor group. Only a positive one
            // shows it, together with liverLevel.
            if ((item.matrixId ?: 0L) > 0) {
                itemView.findViewById<Group>(R.id.iv_anchor_group).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.iv_anchor_txt).text = item.liverLevel?.toString()
            } else {
                itemView.findViewById<Group>(R.id.iv_anchor_group).visibility = View.GONE
            }

            val gxd = item.sendGxd ?: 0
            // Below 10000 the raw count is shown. From 10000 up, the value is divided by 10000 and
            // shown with two decimals and the 万 unit. For example, 15000 becomes "1.50万" followed
            // by LiveConfiger.contribeName.
            if (gxd < 10000) {
                itemView.findViewById<TextView>(R.id.tv_contribution_value).text = String.format("%d%s", gxd, LiveConfiger.contribeName)
            }else {
                itemView.findViewById<TextView>(R.id.tv_contribution_value).text = String.format("%.2f万%s", gxd / 10000f, LiveConfiger.contribeName)
            }

            Glide.with(itemView)
                .load(item.portrait)
                .apply(sOptions)
                .into(itemView.findViewById<ImageView>(R.id.iv_head))

            // Rank comes from the adapter position, not from the item. Positions 1 to 3 get a
            // coloured label and a visible crown. Every other position gets the plain colour and
            // an INVISIBLE crown, which still keeps its space in the layout.
            when (adapterPosition) {
                1 -> {
                    setCrown("#FCC433",R.mipmap.elive_crown)
                }
                2 -> {
                    setCrown("#AEB3C1",R.mipmap.elive_crown2)
                }
                3 -> {
                    setCrown("#F4905A",R.mipmap.elive_crown3)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_no).setTextColor(Color.parseColor("#333333"))
                    itemView.findViewById<ImageView>(R.id.imv_crown).visibility = View.INVISIBLE
                }

            }
            // The number shown is the adapter position itself, so position 1 reads "NO.1".
            itemView.findViewById<TextView>(R.id.tv_no).text = String.format("NO.%d", adapterPosition)

        }

        /**
         * Shared by the three top ranks: sets the rank text colour from a hex string, makes the
         * crown visible and sets its drawable.
         */
        private fun setCrown(colorStr: String, imgId: Int) {
            itemView.findViewById<TextView>(R.id.tv_no).setTextColor(Color.parseColor(colorStr))
            itemView.findViewById<ImageView>(R.id.imv_crown).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imv_crown).setImageResource(imgId)
        }
    }
}
