/*
 * Removes a tapped image item from the fragment's adapter. It clears the item's progressBar
 * reference, drops the item from the data list, and then reports the removed row to the adapter.
 */
package org.quavetor.app.ui

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.model.Image

class ImageItemRemoveListener(private val fragment: CreateDiscloseFragment,
                              private val item: Image, private val helper: BaseViewHolder) {
    fun onClick(view: View?) {
        item.progressBar = null
        fragment.imageAdapter.data.remove(item)
        // The data list has already shrunk by this point, and the position comes from the tapped
        // row's view holder.
        fragment.imageAdapter.notifyItemRemoved(helper.layoutPosition)
    }
}
