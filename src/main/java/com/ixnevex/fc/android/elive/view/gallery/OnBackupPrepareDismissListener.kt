package com.ixnevex.fc.android.elive.view.gallery

/**
 * While a slide shows the neighbouring room's cover: onPrepare as it starts, onDismiss once done.
 */
interface OnBackupPrepareDismissListener {
    fun onPrepare(direction: Direction)

    fun onDismiss(direction: Direction)
}
