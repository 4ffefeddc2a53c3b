package com.ixnevex.fc.android.elive.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnevex.fc.android.elive.R
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * The pictures of an image-text item, in a grid.
 */
class ImgAdapter2 : BaseEasyAdapter<String>(R.layout.elive_item_img) {
    private val mOptions = RequestOptions().placeholder(R.drawable.elive_default_pic).error(R.drawable.elive_default_pic)

    override fun convert(holder: HelperHolder<String>, position: Int, data: String?) {
        val imv = holder.getView<ImageView>(R.id.imv_iv)
        Glide.with(imv).load(data).apply(mOptions).into(imv)
    }

    /** Shows the urls, unless they are the ones already shown. */
    fun updateIfNecessary(urls: List<String>) {
        if (mDatas != urls) {
            resetData(urls)
            notifyDataSetChanged()
        }
    }
}
