/*
 * Binds one LiveGoods into a product row of a MultiType list and routes its buttons to the two
 * callbacks given at construction. Listeners are set on every bind, so a recycled holder acts on
 * the item it now shows.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.pelnelix.ventures.devkit.web.H5Activity

/**
 * A goods row: number, picture, name, price; "讲解" plays its explanation (when it has one) and
 * "去购买" opens its page.
 */
class LiveGoodsBinder(
    private val addShopCarClick: (LiveGoods) -> Unit,
    private val playClick: (String?) -> Unit
) : me.drakeet.multitype.ItemViewBinder<LiveGoods, LiveGoodsBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.elive_binder_live_goods, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: LiveGoods) {
        holder.num.text = item.num.toString()
        holder.name.text = item.goodsName
        // The price follows a yen sign as given: a price of 9.9 shows as ¥9.9.
        holder.price.text = String.format("¥%s", item.price)
        Glide.with(holder.pic).load(item.goodsImg).into(holder.pic)
        // A null or empty explainUrl hides the button, so playClick is reached only for items that
        // have one.
        holder.play.visibility = if (TextUtils.isEmpty(item.explainUrl)) View.GONE else View.VISIBLE
        holder.play.setOnClickListener { playClick(item.explainUrl) }
        holder.buy.setOnClickListener {
            // addShopCarClick runs on every tap. The page opens, in devkit's H5Activity, only when
            // goodsExternalUrl is non-empty.
            addShopCarClick(item)
            if (!TextUtils.isEmpty(item.goodsExternalUrl)) {
                H5Activity.start(it.context, item.goodsExternalUrl)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val num: TextView = itemView.findViewById(R.id.tv_num)
        val pic: ImageView = itemView.findViewById(R.id.goods_pic)
        val name: TextView = itemView.findViewById(R.id.title)
        val price: TextView = itemView.findViewById(R.id.new_price)
        val play: TextView = itemView.findViewById(R.id.tv_play)
        val buy: TextView = itemView.findViewById(R.id.buy_now)
    }
}
