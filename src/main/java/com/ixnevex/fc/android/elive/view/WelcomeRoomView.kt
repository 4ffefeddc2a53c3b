/*
 * Slides a text view in from the start edge by animating its marginStart, then posts DismissTask
 * 2000 ms after the slide ends. show() sets the text and calls enter(), which reads the original
 * margin once, replaces any running animation and restarts the slide. Detaching cancels both the
 * animation and any pending dismiss.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

class WelcomeRoomView : AppCompatTextView {
    private val ENTER_ANIMATION_DURATION: Long = 400L
    private val DISMISS_DURATION: Long = 2000L

    private val mDismissHandler = Handler()
    private val mDismissTask: Runnable = DismissTask(this)
    private var mMarginStart: Int = 0
    /**
     * Set once the original marginStart is read, so later entries do not read a value the
     * animation has already changed.
     */
    private var mMarginStartRead: Boolean = false
    private var mEnterAnimator: ValueAnimator? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun show(welcomeStr: String?) {
        if (!TextUtils.isEmpty(welcomeStr)) {
            setText(welcomeStr)
            enter()
        }
    }

    private fun enter() {
        visibility = View.VISIBLE
        // Cancelling a running animator also calls its onAnimationEnd, which posts a dismiss; the
        // new slide's end clears that dismiss and posts it again.
        mEnterAnimator?.cancel()
        mEnterAnimator = null

        if (!mMarginStartRead) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                mMarginStart = it.marginStart
                mMarginStartRead = true
            }
        }
        // With width 300 and margin 16, the slide runs from -316 to 16, so it starts fully past
        // the start edge. Before the first layout, width is 0, so the slide starts at -16.
        val start = -width - mMarginStart
        val animator = ValueAnimator.ofInt(start, mMarginStart)
        animator.addUpdateListener {
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply { marginStart = it.animatedValue as Int }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                // Clears earlier dismisses so only one is pending.
                mDismissHandler.removeCallbacksAndMessages(null)
                mDismissHandler.postDelayed(mDismissTask, DISMISS_DURATION)
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        animator.duration = ENTER_ANIMATION_DURATION
        animator.interpolator = LinearInterpolator()
        mEnterAnimator = animator
        mEnterAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        mEnterAnimator?.cancel()

        mDismissHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }
}
