/*
 * Loads each online viewer's userHead url into imv_head through Glide, cropped to a circle.
 */
package com.ixnevex.fc.android.elive.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * The heads of the viewers online.
 */
class UserAdapter : BaseEasyAdapter<LineUser>(R.layout.elive_item_user) {
    /**
     * Built once per adapter and reused for every row; the default head covers both loading and a
     * failed load.
     */
    private val mOptions = RequestOptions().transform(CropCircleTransformation())
        .placeholder(R.mipmap.elive_default_head).error(R.mipmap.elive_default_head)

    override fun convert(holder: HelperHolder<LineUser>, position: Int, data: LineUser?) {
        val head = holder.getView<ImageView>(R.id.imv_head)
        // A null item gives a null url, which Glide ends on the error image, here the default
        // head.
        Glide.with(head).load(data?.userHead).apply(mOptions).into(head)
    }
}
