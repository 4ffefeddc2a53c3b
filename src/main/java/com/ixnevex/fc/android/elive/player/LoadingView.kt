/*
 * An image view that shows a loading animation tinted with a theme color read from shared
 * settings, and runs or halts that animation as its visibility changes. All three constructors
 * call init, which sets the tinted drawable as the background. start and stop then cast that
 * background to AnimationDrawable and keep it in mAnimationDrawable, and onVisibilityChanged
 * chooses which one to call.
 */
package com.ixnevex.fc.android.elive.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

import com.ixnevex.fc.android.elive.R
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

class LoadingView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Parses the stored color, then mutates the loading drawable so that tinting it does not
     * change other drawables sharing its state, wraps it for tinting and sets it as the
     * background. Any exception, such as a color string that cannot be parsed, is swallowed, and
     * the view is left with no background.
     */
    private fun init(ctx: Context) {
        try {
            val color = Color.parseColor(TMSharedPUtil.getTMThemeColor(ctx))
            var drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.elive_loading_resouce)
            if (drawable != null) {
                drawable = drawable.mutate()
                if (drawable != null) {
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable,color)
                    setBackgroundDrawable(wrappedDrawable)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Holds the background cast to AnimationDrawable; it stays null when the background is not
     * one, and then start and stop do nothing.
     */
    private var mAnimationDrawable: AnimationDrawable? = null

    /**
     * Reads the background only on the first call, then keeps the cached drawable for later calls.
     */
    private fun start() {
        if (mAnimationDrawable == null) {
            mAnimationDrawable = background as? AnimationDrawable?
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable?.start()
        }
    }

    /**
     * Acts only when a cached animation is running, and reads the background again before stopping
     * it.
     */
    private fun stop() {
        if (mAnimationDrawable != null && mAnimationDrawable!!.isRunning) {
            mAnimationDrawable = background as? AnimationDrawable?
            mAnimationDrawable?.stop()
        }
    }

    /**
     * VISIBLE starts the animation, and INVISIBLE or GONE stop it; changedView may be this view or
     * one of its ancestors.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != View.VISIBLE) {
            stop()
        } else {
            start()
        }
    }
}
