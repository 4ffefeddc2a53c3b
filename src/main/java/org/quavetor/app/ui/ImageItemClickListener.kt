/*
 * Handles a tap on an image item of the disclose form. If the item did not fail to upload, a
 * full-screen preview of the adapter's images opens. If it did fail, the item is passed back to
 * the fragment's uploadImage.
 */
package org.quavetor.app.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.model.Image
import org.quavetor.app.widget.ImageDetailDialog

class ImageItemClickListener(private val fragment: CreateDiscloseFragment,
                             private val adapter: BaseQuickAdapter<Image, BaseViewHolder>,
                             private val item: Image,
                             private val helper: BaseViewHolder) {
    fun onClick(view: View?) {
        if (!item.uploadFail) {
            // items of type 103 are left out of the preview
            ImageDetailDialog(fragment.activity!!).setImages(
                    adapter.data.filter { it.type != 103 }.map(Image::path)
                    , helper.layoutPosition).apply {
                setCanSave(false)
                show()
            }
        } else {
            fragment.uploadImage(item)
        }
    }
}
