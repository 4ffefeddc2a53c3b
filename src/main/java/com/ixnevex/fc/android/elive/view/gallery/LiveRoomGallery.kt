/*
 * Turns vertical drags over the children into a room switch. onInterceptTouchEvent claims a mostly
 * vertical move in an allowed direction. onTouchEvent then drags the children with the finger and,
 * on release, either calls slideOut or animates them back. mSliding and mDirection carry the
 * gesture from interception to release.
 */
package com.ixnevex.fc.android.elive.view.gallery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * 上下滑动切换直播间：向上滑到下一个，向下滑到上一个。A vertical drag past a quarter of the height
 * moves the room's content off screen (when canSlideTo allows that direction); the old room's
 * views are cleared, the content comes back and the new room is loaded.
 */
class LiveRoomGallery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mCanSlideTo: ((Direction) -> Boolean)? = null
    private var mComplete: ((Direction) -> Unit)? = null
    private var mClearView: (() -> Unit)? = null
    private var mBackupListener: OnBackupPrepareDismissListener? = null

    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mDownY = 0f
    private var mDownX = 0f
    private var mDirection = Direction.Origin
    private var mSliding = false

    fun setCanSlideToCallback(callback: (Direction) -> Boolean) {
        mCanSlideTo = callback
    }

    fun setCompleteCallback(callback: (Direction) -> Unit) {
        mComplete = callback
    }

    fun setOnClearViewCallback(callback: () -> Unit) {
        mClearView = callback
    }

    fun setOnBackupPrepareDismissListener(listener: OnBackupPrepareDismissListener) {
        mBackupListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mDownY = ev.y
                mSliding = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - mDownY
                // Vertical travel must beat both the touch slop and the horizontal travel. With a
                // slop of 16, dy = -40 and dx = 10 qualifies, but dy = -40 and dx = 50 does not.
                if (abs(dy) > mTouchSlop && abs(dy) > abs(ev.x - mDownX)) {
                    val direction = if (dy < 0) Direction.Next else Direction.Prev
                    if (mCanSlideTo?.invoke(direction) == true) {
                        mDirection = direction
                        mSliding = true
                        mBackupListener?.onPrepare(direction)
                        // Returning true takes the gesture away from the children, so the rest of
                        // it arrives in onTouchEvent.
                        return true
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mSliding) return super.onTouchEvent(event)
        val dy = event.y - mDownY
        when (event.actionMasked) {
            // The offset is clamped to the claimed direction: on a Next slide, dragging back below
            // the down point pins the content at 0 instead of moving it down.
            MotionEvent.ACTION_MOVE -> moveContent(if (mDirection == Direction.Next) minOf(dy, 0f) else maxOf(dy, 0f))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mSliding = false
                // Rooms switch only on ACTION_UP past a quarter of the height, still in the
                // claimed direction. With height 2000 the bar is 500, so dy = -600 on Next slides
                // out and dy = -400 springs back. ACTION_CANCEL always springs back.
                if (event.actionMasked == MotionEvent.ACTION_UP && abs(dy) > height / 4 && (dy < 0) == (mDirection == Direction.Next)) {
                    slideOut(mDirection)
                } else {
                    // Springing back still sends onDismiss, which pairs it with the onPrepare sent
                    // at interception.
                    settle(0f) { mBackupListener?.onDismiss(mDirection) }
                }
            }
        }
        return true
    }

    private fun moveContent(offset: Float) {
        for (i in 0 until childCount) getChildAt(i).translationY = offset
    }

    private fun settle(to: Float, end: () -> Unit) {
        if (childCount == 0) {
            end()
            return
        }
        for (i in 0 until childCount) {
            val animator = getChildAt(i).animate().translationY(to).setDuration(200)
            // Only child 0 gets the listener, so end fires once rather than once per child. The
            // other children get null, which drops any listener left from an earlier run.
            animator.setListener(if (i == 0) object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    animator.setListener(null)
                    end()
                }
            } else null)
        }
    }

    private fun slideOut(direction: Direction) {
        // The target is a full height up for Next and down for Prev: with height 2000, Next
        // targets -2000.
        val to = if (direction == Direction.Next) -height.toFloat() else height.toFloat()
        settle(to) {
            // The old views are cleared and the children are put back at 0 before mComplete loads
            // the new room, so the new content shows in place.
            mClearView?.invoke()
            moveContent(0f)
            mComplete?.invoke(direction)
            mBackupListener?.onDismiss(direction)
        }
    }
}
