/*
 * Tracks a video upload for one Image in a CreateDiscloseFragment's list. A failure, or a null
 * result after completion registers the url through CommApi.uploadAtt, stores a placeholder
 * attachment with id "0" and marks the image failed. A success stores the returned attachment. In
 * every case progress becomes 100, the progress bar hides and imageAdapter refreshes the image's
 * row.
 */
package org.quavetor.app.ui

import android.view.View
import com.pelnelix.ventures.devkit.common.UploadListener
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.extends_.logd

class UploadVideoListener(val fragment: CreateDiscloseFragment,
                          val image: Image) : UploadListener {
    override fun uploadFail(info: String?) {
        image.progress = 100
        logd("上传失败：$info")
        image.uploadFail = true
        val empAttc = Attchment("0", image.type, "上传失败")
        image.videoAttchment = empAttc
        // If the fragment is detached, activity is null and only the row refresh is skipped. The
        // image fields above are already set.
        fragment.activity?.runOnUiThread {
            image.progressBar?.visibility = View.GONE
            fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
        }
    }

    override fun updateProgress(progress: Int) {
        fragment.activity?.runOnUiThread(UpdateProgressTask(this, progress))
    }

    override fun uploadComplete(url: String?) {
        // A null url changes nothing.
        url?.let {
            CommApi.uploadAtt(2, url).request({
                image.progress = 100
                if (it != null) {
                    logd("上传成功：${it.path}")
                    image.videoAttchment = Attchment(it.att_id, image.type, it.path)
                } else {
                    logd("上传失败：")
                    image.uploadFail = true
                    val empAttc = Attchment("0", image.type, "上传失败")
                    image.videoAttchment = empAttc
                }
                image.progressBar?.visibility = View.GONE
                fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
            }, UploadCompleteFailure(this))
        }
    }
}
