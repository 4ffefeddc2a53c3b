/*
 * Builds a loading dialog whose only content is an optional message line. The companion factories
 * set that message through arguments. The cancel setters may run before the dialog exists, so they
 * store their values in fields, and onCreateDialog reads those fields when it builds the dialog.
 * Each cancel reaches onCancel, which passes it to the stored listener, and that listener clears
 * isShowing.
 */
package org.quavetor.lib.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.example.componentslib.R

/**
 * describe：加载Dialog
请通过 [newInstance] 取得对象
 */
class LoadingDialogFragment : BaseDialogFragment() {
    /**
     * These flags are kept here so that onCreateDialog can apply values given to the setters
     * before the dialog existed.
     */
    private var cancelable = false
    private var cancelableOnTouchOutside = false
    private var onCancelListener: DialogInterface.OnCancelListener? = null
    private var text: TextView? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loading = LayoutInflater.from(activity).inflate(R.layout.fragment_loading, null)
        text = loading.findViewById<View>(R.id.loading_msg) as TextView
        val args = arguments
        // A null or empty message hides the text view, so newInstance() with no argument shows
        // only the loading layout.
        if (args != null && !TextUtils.isEmpty(args.getString(MSG))) {
            text!!.visibility = View.VISIBLE
            text!!.text = args.getString(MSG)
        } else {
            text!!.visibility = View.GONE
        }
        // activity!! throws if the fragment is not attached when the dialog is built.
        val loadingDialog = Dialog(activity!!, R.style.Theme_Holo_Dialog_background_Transparent)
        loadingDialog.setContentView(loading)
        loadingDialog.setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelableOnTouchOutside)
        // keep a listener set through setOnCancelListener before the dialog was created
        if (onCancelListener == null) {
            // The default listener only clears isShowing, and a listener from setOnCancelListener
            // is already wrapped to do the same.
            onCancelListener = DialogInterface.OnCancelListener { isShowing = false }
        }
        return loadingDialog
    }

    override fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        super.setCancelable(cancelable)
    }

    fun setCancelableOnTouchOutside(cancelableOnTouchOutside: Boolean) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside
        super.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    /**
     * Each call replaces any earlier listener, and the wrapper clears isShowing before it calls
     * the given listener.
     */
    fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener) {
        this.onCancelListener = DialogInterface.OnCancelListener { dialogInterface ->
            isShowing = false
            onCancelListener.onCancel(dialogInterface)
        }
    }

    /**
     * The base handling runs first, and then the cancel goes to whichever listener is stored.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    companion object {
        private val DIMABLE = "dimable"
        private val MSG = "msg"
        /*
         *@param dimable  背景是否灰显
         */
        @JvmOverloads
        fun newInstance(dimable: Boolean, msg: String? = ""): LoadingDialogFragment {
            val f = LoadingDialogFragment()
            val args = Bundle()
            args.putString(MSG, msg)
            args.putBoolean(DIMABLE, dimable)
            f.arguments = args
            return f
        }

        /**
         * Dimable defaults to true here, and with no argument msg is null, which hides the message
         * line.
         */
        @JvmOverloads
        fun newInstance(msg: String? = null): LoadingDialogFragment {
            return newInstance(true, msg)
        }
    }
}
