/*
 * Receives upload callbacks for one Image, records progress, success or failure on it, and
 * refreshes that item's row in fragment.imageAdapter. Only non-video items (type other than 2)
 * track numeric progress here. Once uploadComplete gets a url, it registers it through
 * CommApi.uploadAtt and stores the returned id and path as the image's attchment.
 */
package org.quavetor.app.ui

import android.view.View
import com.pelnelix.ventures.devkit.common.UploadListener
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.extends_.logd

class ImageUploadListener(private val fragment: CreateDiscloseFragment, private val image: Image) : UploadListener {
    override fun uploadFail(info: String?) {
        // Setting 100 makes the next bind hide the bar; video progress is left as is.
        if (image.type != 2) {
            image.progress = 100
        }
        image.uploadFail = true
        // Failure still sets an attchment with id "0", so ImageToAttachment finds a non-null value
        // for failed photos.
        image.attchment = Attchment("0", image.type, "上传失败")
        // Views change on the UI thread; with no activity attached nothing is refreshed, though
        // the state set above is kept.
        fragment.activity?.runOnUiThread {
            if (image.progressBar != null && image.type != 2) image.progressBar!!.visibility = View.GONE
            val index = fragment.imageAdapter.data.indexOf(image)
            fragment.imageAdapter.notifyItemChanged(index)
        }
    }

    override fun updateProgress(progress: Int) {
        if (image.type != 2) {
            image.progress = progress
            fragment.activity?.runOnUiThread {
                image.progressBar?.visibility = View.VISIBLE
                image.progressBar?.progress = image.progress
            }
        }
    }

    override fun uploadComplete(url: String?) {
        // A null url leaves the image untouched.
        url?.run {
            request(
                    CommApi.uploadAtt(1, url),
                    {
                        if (image.type != 2) {
                            image.progress = 100
                        }
                        // A null response counts as a failure, the same as uploadFail.
                        if (it != null) {
                            logd("上传成功image：${it.path}")
                            image.attchment = Attchment(it.att_id, image.type, it.path)
                        } else {
                            image.uploadFail = true
                            logd("上传失败image：")
                            image.attchment = Attchment("0", image.type, "上传失败")
                        }
                        if (image.progressBar != null && image.type != 2) image.progressBar!!.visibility = View.GONE
                        val index = fragment.imageAdapter.data.indexOf(image)
                        fragment.imageAdapter.notifyItemChanged(index)
                    },
                    UploadCompleteError(this@ImageUploadListener))
        }
    }

}
