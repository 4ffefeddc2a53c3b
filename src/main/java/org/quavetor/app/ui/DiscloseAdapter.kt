/*
 * Fills each disclose row in the list by passing its view holder, its item and the owning fragment
 * to the shared view binder.
 */
package org.quavetor.app.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.model.Disclose
import org.quavetor.app.util.ViewBinder

/**
 * 爆料
 */
class DiscloseAdapter(layout: Int, private val fragment: DiscloseHomeFragment) :
    BaseQuickAdapter<Disclose, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, fragment)
    }
}
