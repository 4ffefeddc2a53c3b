/*
 * Binds each LiveStream into a row by writing its name into tv_name and setting that text view's
 * selected state from the stream's selected flag.
 */
package com.ixnevex.fc.android.elive.adapter

import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveStream
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * The room's camera positions; the chosen one is marked.
 */
class CameraPositionAdapter(layoutResId: Int) : BaseEasyAdapter<LiveStream>(layoutResId) {
    override fun convert(holder: HelperHolder<LiveStream>, position: Int, data: LiveStream?) {
        val tv = holder.getView<TextView>(R.id.tv_name)
        tv.text = data?.name
        // A null item or a null flag leaves the row unselected.
        tv.isSelected = data?.selected == true
    }
}
