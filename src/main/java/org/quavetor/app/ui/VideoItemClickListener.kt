/*
 * Handles a tap on a video item. An item that did not fail to upload is played from its path as a
 * URI. A failed item goes to the fragment's uploadImage, the same call that failed images use.
 */
package org.quavetor.app.ui

import android.net.Uri
import android.view.View
import org.quavetor.app.model.Image
import org.quavetor.lib.utils.ToastUtil

class VideoItemClickListener(private val fragment: CreateDiscloseFragment,
                             private val item: Image) {
    fun onClick(view: View?) {
        if (!item.uploadFail) {
            // A null or empty path shows a toast and returns before Uri.parse, so the player never
            // starts without a path.
            if (item.path.isNullOrEmpty()) {
                ToastUtil.showToast("视频地址不正确")
                return
            }
            VideoPlayActivity.startForUri(fragment.activity!!, Uri.parse(item.path))
        } else {
            fragment.uploadImage(item)
        }
    }
}
