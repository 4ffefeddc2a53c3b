/*
 * Opens an image viewer dialog over every attachment url in the adapter, starting at the tapped
 * row.
 */
package org.quavetor.app.ui

import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.model.Attchment
import org.quavetor.app.widget.ImageDetailDialog

class HeaderImageClick(
    private val adapter: HeaderImageAdapter,
    private val attachment: Attchment,
    private val holder: BaseViewHolder
) {

    fun execute() {
        // The start index is the holder's layout position, read when the click fires.
        ImageDetailDialog(adapter.fragment.activity!!)
            .setImages(
                adapter.data.map { it.url },
                holder.layoutPosition
            )
            .show()
    }

}
