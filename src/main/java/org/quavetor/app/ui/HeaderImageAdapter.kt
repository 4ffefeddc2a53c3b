/*
 * Binds each attachment to a row image loaded from its url, with a default placeholder. Taps go to
 * HeaderImageClick, which opens a viewer over all the attachments in the adapter.
 */
package org.quavetor.app.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.R
import org.quavetor.app.model.Attchment
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class HeaderImageAdapter(
    layoutResId: Int,
    data: MutableList<Attchment>,
    val fragment: DiscloseDetailFragment
) : BaseQuickAdapter<Attchment, BaseViewHolder>(layoutResId, data) {

    override fun convert(
        helper: BaseViewHolder,
        item: Attchment
    ) {
        val root = helper.itemView
        root.find<ImageView>(R.id.iv_image).loadImage(
            fragment, item.url,
            R.drawable.img_default
        )
        // The listener keeps this row's holder, so the click uses the row's position at tap time.
        root.find<ImageView>(R.id.iv_image).onClick {
            HeaderImageClick(
                this@HeaderImageAdapter,
                item,
                helper
            ).execute()
        }
    }

}
