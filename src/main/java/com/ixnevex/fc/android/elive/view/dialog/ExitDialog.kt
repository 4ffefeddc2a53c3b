/*
 * Shows a two-button confirmation in a translucent, title-less style: cancel only closes it, while
 * confirm closes it and then runs the callback given at construction.
 */
package com.ixnevex.fc.android.elive.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixnevex.fc.android.elive.R

/**
 * 退出连麦直播间的确认框：确定退出后执行 onExit。
 */
class ExitDialog(context: Context, private val onExit: () -> Unit) : Dialog(context, R.style.elive_Translucent_NoTitle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.elive_dialog_exit)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Dismissing first means the dialog is already closed by the time onExit runs.
            dismiss()
            onExit()
        }
    }
}
