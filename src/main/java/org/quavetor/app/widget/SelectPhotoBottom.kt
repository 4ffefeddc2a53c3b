/*
 * A bottom sheet that offers four actions: take a photo, pick a photo, pick a video, or cancel.
 * Each constructor inflates the layout and wires the four text views to onClick, which tracks the
 * click, tells the listener and dismisses. show sets the peek height to the sheet's full height.
 */
package org.quavetor.app.widget

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.TextView

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import org.quavetor.app.R
import org.jetbrains.anko.sdk25.coroutines.onClick

class SelectPhotoBottom : BottomSheetDialog {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, @StyleRes theme: Int) : super(context, theme) {
        init()
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        init()
    }

    /**
     * Every constructor runs this, so the layout must hold all four ids, or the !! lookups throw.
     */
    private fun init() {
        val view = layoutInflater.inflate(R.layout.bottom_select_photo, null)
        setContentView(view)
        findViewById<TextView>(R.id.tv_pick_photo)!!.onClick { onClick(it!!) }
        findViewById<TextView>(R.id.tv_pick_video)!!.onClick { onClick(it!!) }
        findViewById<TextView>(R.id.tv_take)!!.onClick { onClick(it!!) }
        findViewById<TextView>(R.id.tv_cancel)!!.onClick { onClick(it!!) }
    }


    override fun show() {
        super.show()
        // Posting delays reading the height until after layout, when it is no longer 0, so the
        // sheet opens fully instead of half-collapsed.
        val view = findViewById<View>(R.id.design_bottom_sheet)!!
        // Once laid out, let the sheet open to its full height
        view.post { BottomSheetBehavior.from(view).peekHeight = view.height }
    }

    fun setOnSelectListener(listener: OnSelectedListener) {
        this.listener = listener
    }

    /**
     * The listener runs before dismiss. Cancel and any other id only close the sheet.
     */
    fun onClick(v: View) {
        AutoTrackerAgent.onViewClick(v)
        when (v.id) {
            R.id.tv_take -> {
                listener?.onTakePhoto()
                dismiss()
            }
            R.id.tv_pick_photo -> {
                listener?.onPickPhoto()
                dismiss()
            }
            R.id.tv_pick_video -> {
                listener?.onPickVideo()
                dismiss()
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    interface OnSelectedListener {
        fun onPickPhoto()
        fun onTakePhoto()
        fun onPickVideo()
    }

    /**
     * This stays null until setOnSelectListener is called. Because onClick uses ?. calls, a choice
     * made with no listener just closes the sheet.
     */
    private var listener: OnSelectedListener? = null
}
