/*
 * Fills and shows the card for one LiveGoods and reacts to its buy button. setRecommendGoods and
 * setGoods each make the view visible, store the goods, set the header, fill the image, name and
 * price through setGoodsInfo, and then play a small scale-up animation. The stored goods is what
 * the buy click, hideGoods and getShowGoods read. hideAll clears it, while hideGoods only hides
 * the view.
 */
package com.ixnevex.fc.android.elive.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.devkit.web.H5Activity
import kotlinx.android.extensions.LayoutContainer

/**
 * Shows one LiveGoods card (devkit's, from R.layout.elive_anchor_recommend) with a buy button. The shown goods
 * are kept for later lookup.
 */
class FloatingGoods : com.pelnelix.ventures.devkit.view.goods.FloatingGoods, LayoutContainer {

    private var mLiveGoods: LiveGoods? = null
    private var mOnBuyListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    /**
     * Grows the view from full size to 110% around its centre; it is created on first use and
     * shared by both setters, each of which restarts it.
     */
    private val mAnimation by lazy {
        ScaleAnimation(
            1.0f,
            1.1f,
            1.0f,
            1.1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
    }

    /**
     * Points the LayoutContainer view lookups at this view itself.
     */
    override val containerView: View?
        get() = this

    private fun initViews(context: Context) {
        // devkit's card has already inflated R.layout.elive_anchor_recommend
        findViewById<TextView>(R.id.buy_now).apply {
            // Every click is reported to AutoTrackerAgent first. Only when goods are stored and
            // have a non-empty external URL is the buy listener called and the H5 page then opened
            // with that URL, so with no goods or an empty URL the click does nothing else.
            setOnClickListener {
                AutoTrackerAgent.onViewClick(it)
                mLiveGoods?.run {
                    if (!TextUtils.isEmpty(goodsExternalUrl)) {
                        mOnBuyListener?.invoke()
                        // it is the clicked button, because run binds the goods as this.
                        H5Activity.start(it.context, goodsExternalUrl)
                    }
                }
            }
        }
    }

    fun setBuyNowListener(listener: () -> Unit) {
        // Holds one listener; a later call replaces it.
        mOnBuyListener = listener
    }

    fun setRecommendGoods(goods: LiveGoods) {
        visibility = View.VISIBLE
        mLiveGoods = goods

        // Recommendation mode shows the icon, hides the tag and uses a fixed title, while setGoods
        // does the reverse with a title and tag from the caller.
        findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_tag).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title).text = "主播推荐"

        setGoodsInfo(goods)

        startAnimation(mAnimation)
    }

    fun setGoods(goods: LiveGoods, tagName: String, title: String) {
        visibility = View.VISIBLE
        mLiveGoods = goods

        findViewById<ImageView>(R.id.icon).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_tag).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_title_tag).text = tagName
        setGoodsInfo(goods)

        startAnimation(mAnimation)
    }

    /**
     * 隐藏当前商品
     */
    fun hideAll() {
        // Clearing the goods also makes later buy clicks and hideGoods calls do nothing.
        visibility = View.GONE
        mLiveGoods = null
    }

    /**
     * 设置商品详情信息
     */
    @SuppressLint("SetTextI18n")
    private fun setGoodsInfo(info: LiveGoods) {
        // 设置图片
        Glide.with(this).load(info.goodsImg).into(findViewById(R.id.goods_pic))
        // 设置标题
        findViewById<TextView>(R.id.title).apply {
            text = info.goodsName
        }
        // 设置价格
        findViewById<TextView>(R.id.new_price).apply {
            // Puts the yuan sign before price's string form, so a price of 59.9 shows as ¥59.9.
            text = String.format("¥%s", info.price)
        }
    }

    /**
     * 根据商品id判别 是否和当前显示商品的id 一致
     */
    fun hideGoods(id: Long?) {
        // A null id is ignored, and an id that differs from the shown goods, or no shown goods,
        // leaves the view as it is. Unlike hideAll, this keeps the goods stored, so getShowGoods
        // still returns it after hiding.
        id?.let {
            if (mLiveGoods?.id == id) {
                visibility = View.GONE
            }
        }
    }

    /**
     * 返回当前显示商品信息
     */
    fun getShowGoods(): LiveGoods? = mLiveGoods

}
