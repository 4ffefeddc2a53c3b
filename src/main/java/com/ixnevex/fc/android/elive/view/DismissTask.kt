package com.ixnevex.fc.android.elive.view

import android.view.View
import java.lang.ref.WeakReference

/**
 * Hides a view once its message has been shown; holds it weakly, so a posted task keeps no
 * detached view alive.
 */
class DismissTask(view: View) : Runnable {
    private val mView = WeakReference(view)

    override fun run() {
        mView.get()?.visibility = View.GONE
    }
}
