package org.quavetor.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dinuscxj.progressbar.CircleProgressBar
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.quavetor.app.R
import org.quavetor.app.model.Image
import org.quavetor.app.widget.ImageDetailDialog
import org.quavetor.lib.utils.extends_.loadImage

// The create screen's pieces that the screen names: the address click for Anko's onClick, the
// media grid, and the publish steps (joined with the classes written beside the screen).

class AddressClickHandler(private val fragment: CreateDiscloseFragment) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) = SearchPoiClickListener(fragment).onClick(v)
}

/**
 * The chosen photos or video, then the type-103 "add" tile: a tap shows a photo (or retries a
 * failed upload), plays the video, or, on the tile, offers photo, camera or video.
 */
class PicAdapter(private val fragment: CreateDiscloseFragment, layoutResId: Int) :
        BaseQuickAdapter<Image, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Image) {
        with(helper.itemView) {
            val progress = findViewById<CircleProgressBar>(R.id.cpb_progress)
            val delete = findViewById<ImageView>(R.id.iv_delete)
            findViewById<TextView>(R.id.tv_upload_fail).visibility = if (item.uploadFail) View.VISIBLE else View.GONE
            if (item.type == 103) {
                item.progressBar = null
                progress.visibility = View.GONE
                delete.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_choose_photo)
                onClick { fragment.selectPhotoBottom.show() }
                return
            }
            item.progressBar = progress
            progress.visibility = if (item.progress == 100 || item.uploadFail) View.GONE else View.VISIBLE
            progress.progress = item.progress
            delete.visibility = View.VISIBLE
            val cover = if (item.type == 2) item.thumbPath else item.path
            findViewById<ImageView>(R.id.iv_image).loadImage(fragment, cover, R.drawable.img_default, isLocal = true)
            if (item.type == 2) {
                onClick { VideoItemClickListener(fragment, item).onClick(it) }
            } else {
                onClick { ImageItemClickListener(fragment, this@PicAdapter, item, helper).onClick(it) }
            }
            delete.onClick { ImageItemRemoveListener(fragment, item, helper).onClick(it) }
        }
    }
}

typealias SelectPhotoListener = PhotoSelectListener
typealias PublishFilter = NotChoosePhotoFilter
typealias PublishMapper = ImageToAttachment

/** The attachment could not be registered after the picture's upload: the upload counts as failed. */
class UploadCompleteError(private val listener: ImageUploadListener) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = listener.uploadFail(e.message)
}

/** The attachment could not be registered after the video's upload: the upload counts as failed. */
class UploadCompleteFailure(private val listener: UploadVideoListener) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = listener.uploadFail(e.message)
}

typealias UpdateProgressTask = VideoUpdateProgress

/** ImageAdapter's grid: the chosen pictures, read-only, from the one tapped. */
fun CreateDiscloseFragment.showPictureChooser(index: Int, images: List<Image>) {
    ImageDetailDialog(activity!!).setImages(images.map(Image::path), index).apply {
        setCanSave(false)
        show()
    }
}
