/*
 * Runnable that stores a progress value on the listener's image and, if a progress bar is bound,
 * shows it with that value.
 */
package org.quavetor.app.ui

import android.view.View

class VideoUpdateProgress(val listener: UploadVideoListener, val progress: Int) : Runnable {
    override fun run() {
        listener.image.progress = progress
        if (listener.image.progressBar != null) {
            listener.image.progressBar!!.visibility = View.VISIBLE
            listener.image.progressBar!!.progress = listener.image.progress
        }
    }
}
