/*
 * Shows queued user-entry messages one at a time, each sliding in from the start edge over 200 ms
 * and posting DismissTask 2000 ms after the slide ends. addUser enqueues a message and, on the
 * first call while attached, starts mLoopTask. That task takes the queue head every 2200 ms and
 * calls enter(). addUser and the loop task share mQueue and mIsLoop. Detaching stops both handlers
 * and clears mIsLoop, but queued messages stay.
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

import java.util.concurrent.CopyOnWriteArrayList

class WelcomeView : AppCompatTextView {
    private val ENTER_ANIMATION_DURATION: Long = 200L
    private val DISMISS_DURATION: Long = 2000L
    /**
     * Equals the 200 ms slide plus the 2000 ms dismiss delay, so each message gets one full slot.
     */
    private val LOOP_DURATION: Long = 2200L

    private val mDismissHandler = Handler()
    private val mLoopHandler = Handler()
    private val mDismissTask: Runnable = DismissTask(this)
    internal val mQueue = CopyOnWriteArrayList<String>()

    // Shows the next queued message, if any, and reschedules itself.
    private val mLoopTask: Runnable = object : Runnable {
        override fun run() {
            // An empty queue gives null, which is skipped. loop() still reschedules, and mIsLoop
            // is only cleared at detach, so after the first addUser this polls every 2200 ms until detach.
            val content = if (mQueue.isEmpty()) {
                null
            } else {
                // apply returns the head string after removing it from the list, so the take and
                // the remove happen in one expression.
                mQueue[0].apply {
                    mQueue.removeAt(0)
                }
            }
            if (!TextUtils.isEmpty(content)) {
                text = content
                enter()
            }

            loop()
        }
    }

    private var mMarginStart: Int = 0

    private var mEnterAnimator: ValueAnimator? = null
    private var mIsLoop = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun addUser(userName: String?) {
        // A null name gives only the fixed suffix, and repeated names are each queued.
        val content = "${userName ?: ""}进入了直播间"
        mQueue.add(content)
        if (!mIsLoop) {
            // Clears any stale loop post so only one mLoopTask chain runs.
            mLoopHandler.removeCallbacksAndMessages(null)
            mLoopHandler.post(mLoopTask)
            mIsLoop = true
        }
    }

    internal fun loop() {
        mLoopHandler.postDelayed(mLoopTask, LOOP_DURATION)
    }

    internal fun enter() {
        visibility = View.VISIBLE
        // Cancels the previous message's pending dismiss so it cannot hide this one.
        mDismissHandler.removeCallbacksAndMessages(null)

        mEnterAnimator?.cancel()
        mEnterAnimator = null

        // Zero stands for unread, so a view whose real marginStart is 0 reads it again on each
        // entry.
        if (mMarginStart == 0) {
            mMarginStart = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        }
        // With width 200 and margin 10, marginStart runs from -210 to 10 in 200 ms.
        val start = -width - mMarginStart
        val animator = ValueAnimator.ofInt(start, mMarginStart)
                animator.addUpdateListener {
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply { marginStart = it.animatedValue as Int }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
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
        mLoopHandler.removeCallbacksAndMessages(null)
        // Reset so that an addUser after reattaching starts the loop again.
        mIsLoop = false
        super.onDetachedFromWindow()
    }
}
