/*
 * ItemDecoration that splits space pixels evenly around the columns of a grid and puts a gap above
 * every row but the first.
 */
package com.ixnevex.fc.android.elive.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps (px) between the cells of a grid of spanCount columns.
 */
class GridSpace(private val spanCount: Int, private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With spanCount 3 and space 30, the columns get left/right 0/20, 10/10 and 20/0, so every
        // cell gives up 20 px and the gaps between cells are 30.
        val column = position % spanCount
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        // The first row gets no top gap.
        if (position >= spanCount) outRect.top = space
    }
}
