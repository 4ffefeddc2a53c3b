/*
 * A FrameLayout that caps its measured height at collapsedHeight until toggle() expands it;
 * toggle() asks for a new layout each time.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A box that shows its content cut to collapsedHeight (120dp) until expanded; toggle() switches.
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * 120dp in pixels, worked out once at construction: density 2 gives 240 px.
     */
    var collapsedHeight = (120 * resources.displayMetrics.density).toInt()

    var isExpanded = false
        private set

    fun toggle() {
        isExpanded = !isExpanded
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Content shorter than collapsedHeight keeps its own height, so collapsing only ever
        // shrinks the box.
        if (!isExpanded && measuredHeight > collapsedHeight) {
            setMeasuredDimension(measuredWidth, collapsedHeight)
        }
    }
}
