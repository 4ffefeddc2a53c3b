/*
 * Shows incoming gifts as stacked rows in a fixed number of vertical slots, and each row stays
 * five seconds. A pool of row views is inflated up front, and addGift either takes a row from the
 * pool or queues the gift when no row is idle. setGift fills the row and starts two image loads.
 * Each load's success or failure calls addViewInner, which places the row only after both loads
 * have finished. The row then takes the highest free slot in mIndexArray, and its delayed
 * dismissal frees the slot, returns the row to the pool and shows the next queued gift.
 */
package com.ixnevex.fc.android.elive.view.gift

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import java.util.ArrayList
import java.util.LinkedHashMap

class GiftGroup : FrameLayout {

    companion object {
        /**
         * Milliseconds a placed row stays on screen before delayDismiss removes it.
         */
        private const val DISMISS_DURATION = 5000L
        /**
         * Default slot and pool count when the item_size attribute is absent.
         */
        private const val GIFT_SIZE = 4
        // 需要加载2张图片 头像 + 礼物
        private const val LOAD_IMG_COUNT = 2

        /**
         * Used only for the sender portrait: the image is cropped to a circle, and the default
         * head shows while loading and on error.
         */
        private val sOptions = RequestOptions()
                .error(R.mipmap.elive_default_head)
                .placeholder(R.mipmap.elive_default_head)
                .transform(CropCircleTransformation())
    }

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    /**
     * Idle rows ready for reuse; rows are taken from the front and returned at the back.
     */
    private val mGiftViews = ArrayList<View>()
    /**
     * Gifts waiting for an idle row, served first in, first out.
     */
    private val mNextGifts = ArrayList<GiftEntity>()
    private var mGiftViewSpace = 0
    /**
     * Slot height taken from the last row measured in onMeasure; addGiftView uses it for every
     * row's height and offset.
     */
    private var mGiftViewHeight = 0
    /**
     * Total height, cached after the first measure; it is recomputed only while the rows keep
     * measuring to zero.
     */
    private var mHeight = 0
    private var mGiftSize = GIFT_SIZE

    /**
     * One entry per slot: true while a row is shown there, and null once its dismissal frees it.
     */
    private lateinit var mIndexArray: Array<Boolean?>
    // 记录每个礼物已加载完成的图片数
    private val mLoadImgMap = LinkedHashMap<View, Int?>()
    /**
     * Posts the dismissal tasks on the looper of the thread that built this view.
     */
    private val mHandler = Handler()

    private fun initViews(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.elive_GiftGroup)
            // 获取自定义item_space属性，如果没有定义，默认为0
            mGiftViewSpace = ta.getDimensionPixelSize(R.styleable.elive_GiftGroup_elive_gg_item_space, 0)
            mGiftSize = ta.getInteger(R.styleable.elive_GiftGroup_elive_gg_item_size, GIFT_SIZE)
            ta.recycle()
        }
        // The slot array and the pool have the same size, so placed rows do not outnumber slots.
        mIndexArray = kotlin.arrayOfNulls(mGiftSize)
        for (i in 0 until mGiftSize) {
            // The row is inflated against this view only to get its layout params; leaving it
            // unattached keeps it off screen until a slot is assigned.
            val view = LayoutInflater.from(context).inflate(R.layout.elive_layout_gift, this, false)
            mGiftViews.add(view)
        }

        // Needs the pool filled first because it measures the first row, so a size of zero would
        // fail here.
        setInOutAnimator()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sums each pooled row's height and adds the spacing between rows: four 50px rows with
        // 10px space give 200 + 30 = 230px.
        if (mHeight == 0) {
            mGiftViews.forEach {
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
                mGiftViewHeight = it.measuredHeight
                mHeight += mGiftViewHeight
            }
            mHeight += mGiftViewSpace * Math.max(0, mGiftSize - 1)
        }
        // Width follows the parent's spec, but height is always the cached slot stack, whatever
        // the spec.
        setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), mHeight)
    }

    override fun onDetachedFromWindow() {
        // Cancels pending dismissals and drops queued gifts, so no task runs after detach.
        mHandler.removeCallbacksAndMessages(null)
        mNextGifts.clear()
        super.onDetachedFromWindow()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setInOutAnimator() {
        val view = mGiftViews[0]
        // Measures a row unbounded so that new rows can start fully off the left edge, at minus
        // its width.
        val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(wSpec, hSpec)
        val start = -view.measuredWidth
        // Slides in from off screen, overshoots 60px to the right, then settles at 0;
        // LayoutTransition sets each child as the target.
        val animInt = ObjectAnimator.ofFloat(null, "translationX", start.toFloat(), 60f, 0f)
        // Leaving rows only fade to 0.8 alpha during the 400ms transition.
        val animOut = ObjectAnimator.ofFloat(null, "Alpha", 1F, 0.8F)
        val layoutTransition = LayoutTransition()
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animInt)
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut)
        layoutTransition.setDuration(400)
        this.layoutTransition = layoutTransition
    }

    fun addGift(gift: GiftEntity) {
        // A free row is filled now; otherwise the gift waits until a dismissal returns a row.
        if (mGiftViews.isNotEmpty()) {
            val view = mGiftViews.removeAt(0)
            setGift(view, gift)
        } else {
            mNextGifts.add(gift)
        }
    }

    private fun delayDismiss(view: View, position: Int) {
        // Runs five seconds after placement: it removes the row, returns it to the pool, frees its
        // slot and pulls the next queued gift.
        val dismissTask = Runnable {
            removeView(view)
            mGiftViews.add(view)
            mIndexArray[position] = null
            showNextGift()
        }
        mHandler.postDelayed(dismissTask, DISMISS_DURATION)
    }

    private fun showNextGift() {
        // Does nothing unless both an idle row and a queued gift exist.
        if (mGiftViews.isNotEmpty() && mNextGifts.isNotEmpty()) {
            val view = mGiftViews.removeAt(0)
            val gift = mNextGifts.removeAt(0)
            setGift(view, gift)
        }
    }

    @SuppressLint("CheckResult")
    private fun setGift(view: View, gift: GiftEntity) {
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvNum = view.findViewById<TextView>(R.id.tv_gift_num)
        val imvGift = view.findViewById<ImageView>(R.id.imv_gift)
        val imvHead = view.findViewById<ImageView>(R.id.imv_head)
        tvName.text = gift.formUserName
        // Shows the count with an x prefix and a trailing space, so num 3 becomes "x3 ".
        tvNum.text = String.format("x%d ", gift.num)

        // Both loads report to addViewInner on success and on failure, so a failed image never
        // holds the row back. Returning false lets Glide still set the image or error drawable
        // itself.
        Glide.with(this)
                .load(gift.formUserPortrait)
                .apply(sOptions)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        (target as? DrawableImageViewTarget)?.view
                        addViewInner(view)
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        addViewInner(view)
                        return false
                    }
                })
                .into(imvHead)
        Glide.with(this)
                .load(gift.giftImg)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        addViewInner(view)
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        addViewInner(view)
                        return false
                    }
                })
                .into(imvGift)
    }

    private fun addViewInner(view: View) {
        // Counts finished loads for this row: the first call stores 1, and the second reaches
        // LOAD_IMG_COUNT and places the row.
        val integer = (mLoadImgMap[view] ?: 0) + 1
        mLoadImgMap[view] = integer
        if (integer >= LOAD_IMG_COUNT) {
            // 需要加载两张图片 头像+礼物
            mLoadImgMap[view] = null
            // addView rejects a view that already has a parent, so any leftover attachment is
            // removed first.
            if (view.parent != null) {
                removeView(view)
            }
            val position = getShowPosition()
            addGiftView(view, position)
            delayDismiss(view, position)
        }
    }

    private fun addGiftView(view: View, position: Int) {
        // The slot is marked taken here and freed only by the dismissal task.
        mIndexArray[position] = true
        // 设置view的内部位置
        val offsetHeight = mGiftViewHeight * position + mGiftViewSpace * position
        val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(wSpec, hSpec)
        // The row keeps its natural width but is forced to the slot height.
        val lp = FrameLayout.LayoutParams(view.measuredWidth, mGiftViewHeight)
        lp.topMargin = offsetHeight
        addView(view, lp)
    }

    private fun getShowPosition(): Int {
        // Scans from the last slot downward and returns the highest free one; with slots 3 and 2
        // taken out of four, it returns 1. If no slot is free, it falls back to the last slot.
        var currentIndex = mIndexArray.size - 1
        for (i in mIndexArray.size - 1 downTo 0) {
            val show = mIndexArray[i]
            if (true != show) {
                currentIndex = i
                break
            }
        }
        return currentIndex
    }

}
