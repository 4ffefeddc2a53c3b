/*
 * Shows queued user names one at a time as a text banner that slides in from the start edge and
 * later hides itself. addUser appends a formatted message to a thread-safe queue and starts a
 * self-reposting loop task. Every 2200 ms that task takes the head entry, sets it as the text and
 * runs the slide-in. When the slide ends, a separate handler hides the view after 2000 ms.
 * Detaching cancels the animation and both handlers and clears the loop flag, so the next addUser
 * restarts the loop.
 */
package com.ixnevex.fc.android.elive.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import java.util.concurrent.CopyOnWriteArrayList

class BuyView : AppCompatTextView {
    private val ENTER_ANIMATION_DURATION = 200L
    private val DISMISS_DURATION = 2000L
    /**
     * One loop tick covers the 200 ms slide plus 2000 ms of display, giving 2200 ms.
     */
    private val LOOP_DURATION = ENTER_ANIMATION_DURATION + DISMISS_DURATION

    constructor(context: Context?     ) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private var mEnterAnimator: ValueAnimator? = null
    private var mMarginStart: Int = 0//view起始位置偏移

    private var mIsLoop = false
    private val mDismissHandler: Handler = Handler()
    private val mLoopHandler = Handler()

    internal val mQueue = CopyOnWriteArrayList<String>()

    fun addUser(userName: String?) {
        mQueue.add("%s正在去买".format(userName ?: ""))
        if (mIsLoop.not()) {
            // Removing pending posts first ensures only one copy of the loop task is scheduled.
            mLoopHandler.removeCallbacksAndMessages(null)
            mLoopHandler.post(mLoopTask)
            mIsLoop = true
        }
    }

    private val mLoopTask = object : Runnable {
        override fun run() {
            if (mQueue.isNotEmpty()) {
                val user = mQueue[0]
                mQueue.removeAt(0)
                if (user.isNotEmpty()) {
                    text = user
                    enter()
                }
            }
            loop()
        }
    }

    internal fun loop() {
        mLoopHandler.postDelayed(mLoopTask, LOOP_DURATION)
    }

    // Hides the view once the entry animation has been shown for a while
    private val mDismissTask = object : Runnable {
        override fun run() {
            visibility = View.GONE
        }
    }

    internal fun enter() {
        visibility = View.VISIBLE
        // Removing a pending dismiss keeps an earlier entry's timer from hiding this new one
        // early.
        mDismissHandler.removeCallbacksAndMessages(null)
        mEnterAnimator?.cancel()

        mEnterAnimator = null
        // The margin is read from the layout params and cached, but a zero margin is re-read on
        // every entry.
        if (mMarginStart==0){
            mMarginStart = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?:0
        }
        // The slide starts fully off-screen past the start edge: with width 300 and margin 16,
        // marginStart animates from -316 to 16.
        val start = -width-mMarginStart
        val end = mMarginStart

        mEnterAnimator = ValueAnimator.ofInt(start,end).apply {
            addUpdateListener {
                layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    marginStart = it.animatedValue as Int
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    mDismissHandler.removeCallbacksAndMessages(null)
                    mDismissHandler.postDelayed(mDismissTask, DISMISS_DURATION)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            duration = ENTER_ANIMATION_DURATION
            interpolator = LinearInterpolator()
        }
        mEnterAnimator?.start()
    }


    override fun onDetachedFromWindow() {
        mEnterAnimator?.cancel()
        mDismissHandler.removeCallbacksAndMessages(null)
        mLoopHandler.removeCallbacksAndMessages(null)
        mIsLoop = false
        super.onDetachedFromWindow()
    }
}
