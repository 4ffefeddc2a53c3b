/*
 * Draws a centred row of dots as a MagicIndicator navigator. The dot count, the colour and
 * onPageSelected are its only inputs, and each one invalidates the view so onDraw repaints. Scroll
 * offsets are ignored, so the mark jumps between dots.
 */
package com.ixnevex.fc.android.elive.navigator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * The gift pages' marks: one dot a page, centred; the current one in circleColor.
 */
class DotNavigator(context: Context?) : View(context), IPagerNavigator {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mDensity = resources.displayMetrics.density
    private var mCircleCount = 0
    private var mCurrent = 0

    var circleColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    fun setCircleCount(count: Int) {
        mCircleCount = count
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mCircleCount <= 0) return
        // Sizes are in dp scaled by density. With 3 dots at density 2, the radius is 6 px and the
        // spacing 16 px, so the total is 3 * 12 + 2 * 16 = 68, and in a 200 px view the centres
        // fall at 72, 100 and 128.
        val radius = 3 * mDensity
        val spacing = 8 * mDensity
        val total = mCircleCount * radius * 2 + (mCircleCount - 1) * spacing
        var x = (width - total) / 2 + radius
        for (i in 0 until mCircleCount) {
            mPaint.color = if (i == mCurrent) circleColor else Color.parseColor("#66FFFFFF")
            canvas.drawCircle(x, height / 2f, radius, mPaint)
            x += radius * 2 + spacing
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // The modulo keeps the mark in range when the pager has more pages than dots; for example,
        // page 7 with 3 dots marks dot 1.
        mCurrent = if (mCircleCount > 0) position % mCircleCount else 0
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAttachToMagicIndicator() {}

    override fun onDetachFromMagicIndicator() {}

    override fun notifyDataSetChanged() {
        invalidate()
    }
}
