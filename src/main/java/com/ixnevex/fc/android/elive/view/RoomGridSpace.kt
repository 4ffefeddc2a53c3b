/*
 * ItemDecoration for a two-column grid: a space gap between the columns and below every item.
 */
package com.ixnevex.fc.android.elive.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Gaps between the rooms of the two-column drawer grid.
 */
class RoomGridSpace(private val space: Int = 10) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Even positions are the left column. With space 10, the left cell gives 5 on its right
        // and the right cell 5 on its left, which makes a 10 px gap.
        outRect.left = if (position % 2 == 0) 0 else space / 2
        outRect.right = if (position % 2 == 0) space / 2 else 0
        // Every item, including the last row, gets the gap below it.
        outRect.bottom = space
    }
}
