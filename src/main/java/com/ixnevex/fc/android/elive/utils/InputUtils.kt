/*
 * Shows or hides the soft keyboard through the system InputMethodManager. It either hides it for
 * whichever view holds focus in an activity, or makes a given view focusable and focused before
 * asking to show the keyboard for it.
 */
package com.ixnevex.fc.android.elive.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputUtils {
    fun closeInput(activity: Activity?) {
        val service: InputMethodManager? =
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        if (service != null) {
            activity?.let { mActivity ->
                val focusView = mActivity.currentFocus
                // Hiding needs a window token, so nothing happens when no view in the activity
                // holds focus.
                if (service.isActive && focusView != null) {
                    service.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }
    fun showInput(focusView: View){
        focusView.isFocusable = true
        focusView.isFocusableInTouchMode=true
        focusView.requestFocus()
        (focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
            focusView,
            InputMethodManager.SHOW_IMPLICIT
        )
    }
}
