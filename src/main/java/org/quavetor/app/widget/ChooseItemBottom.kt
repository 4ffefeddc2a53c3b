/*
 * Bottom sheet dialog that lists strings in a RecyclerView; tapping a row reports its position to
 * the listener and closes the sheet. Every constructor calls init, which inflates the layout and
 * builds the adapter from the list set at that moment. The list must therefore be assigned before
 * init runs. show makes the sheet open at its full content height instead of the default peek
 * height.
 */
package org.quavetor.app.widget

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.R
import org.jetbrains.anko.sdk25.coroutines.onClick

class ChooseItemBottom : BottomSheetDialog {

    private var listener: OnSelectedListener? = null

    /**
     * Stays empty for the constructors that take no list, so those sheets show no rows.
     */
    private var datas: List<String> = emptyList()

    constructor(context: Context, @StyleRes theme: Int) : super(context, theme) {
        init()
    }

    constructor(context: Context, datas: List<String>, listener: OnSelectedListener) : super(context) {
        // Assigned before init so that the adapter is built with these items.
        this.datas = datas
        this.listener = listener
        init()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        val root = layoutInflater.inflate(R.layout.bottom_choose_item, null)
        setContentView(root)
        findViewById<RecyclerView>(R.id.rv_content)!!.apply {
            layoutManager = LinearLayoutManager(this@ChooseItemBottom.context)
        }.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_item, datas) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.itemView.findViewById<TextView>(R.id.tv_text).text = item

                helper.itemView.findViewById<TextView>(R.id.tv_text).onClick {
                    // adapterPosition is read at click time, so it gives the row's current index.
                    listener?.onSelected(helper.adapterPosition)
                    dismiss()
                }
            }
        }

    }

    override fun show() {
        super.show()
        findViewById<View>(R.id.design_bottom_sheet)!!.let {
            // expand the sheet to its full height once laid out
            it.post {
                // Posted so the height is read after layout; using the full height as the peek
                // height shows the whole sheet.
                BottomSheetBehavior.from(it).peekHeight = it.height
            }
        }
    }


    interface OnSelectedListener {
        fun onSelected(index: Int)
    }
}
