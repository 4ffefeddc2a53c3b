/*
 * Shows the pictures of a multi-picture image-text item in a grid three columns wide. Both
 * overrides of MultipleImgTxtBinder use that count, as the GridLayoutManager's span and as
 * GridSpace's first argument.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee
import com.ixnevex.fc.android.elive.view.GridSpace

/**
 * An image-text item with 3, 5 or more pictures: three a row.
 */
class ImgTxtNBinder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {
    override fun createGridLayoutManager(context: Context): GridLayoutManager = GridLayoutManager(context, 3)

    override fun createGridSpace(): RecyclerView.ItemDecoration = GridSpace(3, 6)
}
