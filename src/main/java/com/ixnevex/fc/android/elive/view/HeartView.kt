/*
 * Floats like-hearts up the view. For each heart, startAnimation adds an ImageView with a random
 * drawable at the bottom centre. It then runs a two-second rise to the top edge with a random
 * sideways drift and a fade. Hearts are staggered by animationDelay and removed when their
 * animation ends.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.Random

/**
 * 点赞飘心：each heart is one of drawableList, starts at the bottom centre (bottomPadding above the
 * bottom edge) and floats up while it fades out.
 */
class HeartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var drawableList: List<Drawable> = emptyList()
    var bottomPadding = 0
    /** 多个心之间的间隔，毫秒 */
    var animationDelay = 0

    /**
     * Heart size in pixels, 60×60 unless setItemViewWH sets it.
     */
    private var mItemWidth = 60
    private var mItemHeight = 60
    private val mRandom = Random()

    fun setItemViewWH(width: Int, height: Int) {
        mItemWidth = width
        mItemHeight = height
    }

    /**
     * Floats count hearts up a view of the given size.
     */
    fun startAnimation(width: Int, height: Int, count: Int) {
        // Does nothing with no drawables or a size of zero or less; a count of zero also adds
        // nothing.
        if (drawableList.isEmpty() || width <= 0 || height <= 0) return
        for (i in 0 until count) {
            val heart = ImageView(context)
            heart.setImageDrawable(drawableList[mRandom.nextInt(drawableList.size)])
            val lp = LayoutParams(mItemWidth, mItemHeight)
            lp.leftMargin = (width - mItemWidth) / 2
            // Puts the heart's bottom bottomPadding above the view's bottom.
            lp.topMargin = height - bottomPadding - mItemHeight
            addView(heart, lp)
            // Distance from the start position up to the top edge, so the heart ends just at the
            // top.
            val rise = (height - bottomPadding - mItemHeight).toFloat()
            // Sideways drift between -width/4 and width/4: width 400 gives nextInt(201) - 100,
            // from -100 to 100.
            val drift = (mRandom.nextInt(width / 2 + 1) - width / 4).toFloat()
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofFloat(heart, "translationY", 0f, -rise),
                ObjectAnimator.ofFloat(heart, "translationX", 0f, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f)
            )
            set.duration = 2000
            // Heart i starts i × animationDelay ms later; with a delay of 0, all start together.
            set.startDelay = (i * animationDelay).toLong()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Each heart removes itself at the end, so repeated taps do not pile up child
                    // views.
                    removeView(heart)
                }
            })
            set.start()
        }
    }
}
