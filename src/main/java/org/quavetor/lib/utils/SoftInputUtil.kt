/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager. Every entry point
 * returns quietly when the activity is null or the service is not an InputMethodManager.
 */
package org.quavetor.lib.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘的显示与隐藏
 */
object SoftInputUtil {

    @JvmStatic
    fun showSoftInput(activity: Activity?, view: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // The keyboard attaches to the focused view, so focus is requested before the show.
        view.requestFocus()
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?, view: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Flags 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** 隐藏当前获得焦点的输入框的软键盘 */
    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        // Falls back to the window's decor view when nothing has focus, since any view of the
        // window supplies the window token.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideSoftInput(activity, view)
    }
}
