/*
 * Fades the top edge of a RecyclerView's items by drawing them into an offscreen layer and then
 * masking that layer. onDraw runs before items draw and opens the layer; onDrawOver runs after
 * them and masks the layer's top before compositing it back. Both share mPaint and mLayerId, so
 * onDraw must run first in each frame.
 */
package com.ixnevex.fc.android.elive.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.support.v7.widget.RecyclerView

class TopGradualEffectDecoration : RecyclerView.ItemDecoration() {
    private val mPaint: Paint = Paint()
    private val mXFermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val mLinearGradient: LinearGradient

    private var mLayerId: Int? = null

    init {
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        // Runs from fully transparent at y 0 to opaque black at y 100. CLAMP keeps everything
        // below 100 opaque, so under DST_IN a row at y 50 keeps about half its alpha, and rows 100
        // to 200 of the masked rect are unchanged.
        mLinearGradient = LinearGradient(0f, 0f, 0f, 100f, intArrayOf(0, Color.BLACK), null, Shader.TileMode.CLAMP)
    }

    // Masks the top of the layer saved in onDraw with a transparent-to-opaque gradient, then restores it.
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        mLayerId?.let {
            val saveCount = it
            mPaint.xfermode = mXFermode
            mPaint.shader = mLinearGradient
            canvas?.drawRect(0f, 0f, parent?.right?.toFloat() ?: 0f, 200f, mPaint)
            mPaint.xfermode = null
            canvas?.restoreToCount(saveCount)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        mPaint.xfermode = null
        // saveLayer returns the save count that onDrawOver restores to, and item drawing after
        // this call lands in the layer.
        mLayerId = c?.saveLayer(0f, 0f, parent?.width?.toFloat() ?: 0f, parent?.height?.toFloat() ?: 0f, mPaint)
    }
}
