/*
 * Binds each Image item by its type: 1 and 2 are local photo and video items with upload state,
 * 103 is the chooser cell, and any other type is left unbound. For types 1 and 2 the item keeps a
 * reference to its progress bar view so upload callbacks can update it between binds. Taps on
 * those items act only once no item in fragment.imageAdapter's data is still uploading or has
 * failed, and deleting removes the item from that same list.
 */
package org.quavetor.app.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dinuscxj.progressbar.CircleProgressBar
import org.quavetor.app.R
import org.quavetor.app.model.Image
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

class ImageAdapter(private val fragment: CreateDiscloseFragment, layoutResId: Int) : BaseQuickAdapter<Image, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Image) {
        with(helper.itemView) {
            when (item.type) {
                1 -> {
                    // Rebinding refreshes this reference so progress callbacks reach the view
                    // currently showing this item.
                    item.progressBar = findViewById(R.id.cpb_progress)
                    // Progress 100 hides the bar; a value such as 40 keeps it shown.
                    findViewById<CircleProgressBar>(R.id.cpb_progress).visibility = if (item.progress == 100) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.tv_upload_fail).visibility = if (item.uploadFail) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_image).loadImage(fragment, item.path, isLocal = true)
                    onClick {
                        // An item is pending if it failed, is under 100, or still shows its bar;
                        // one such item anywhere in the list blocks the tap.
                        val imageList = fragment.imageAdapter.data.filter { image -> image.uploadFail || image.progress != 100 || image.progressBar?.visibility == View.VISIBLE }
                        if (imageList.isEmpty()) {
                            // The chooser gets every non-placeholder item rebuilt through Image's
                            // constructor, while the index below is taken in the full list.
                            val chosenImageList = fragment.imageAdapter.data.filter(NotChoosePhotoFilter).map(::Image)
                            fragment.showPictureChooser(fragment.imageAdapter.data.indexOf(item), chosenImageList)
                        }
                    }
                    findViewById<ImageView>(R.id.iv_delete).onClick {
                        item.progressBar = null
                        fragment.imageAdapter.data.remove(item)
                        // layoutPosition is the holder's position in the latest layout, read at
                        // click time rather than captured at bind.
                        fragment.imageAdapter.notifyItemRemoved(helper.layoutPosition)
                    }
                }
                2 -> {
                    item.progressBar = findViewById(R.id.cpb_progress)
                    findViewById<CircleProgressBar>(R.id.cpb_progress).visibility = if (item.progress == 100) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.tv_upload_fail).visibility = if (item.uploadFail) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_image).loadImage(fragment, item.path, R.drawable.img_default_video_edit, isLocal = true)
                    onClick {
                        val imageList = fragment.imageAdapter.data.filter { image -> image.uploadFail || image.progress != 100 || image.progressBar?.visibility == View.VISIBLE }
                        if (imageList.isEmpty()) {
                            fragment.startActivity(Intent(fragment.activity, VideoPlayActivity::class.java).apply {
                                // run returns the Intent from putExtra, so the elvis branch runs
                                // only when fullPath is null: a video with an attachment fullPath
                                // is passed as "url", otherwise its local path as "path".
                                item.attchment?.fullPath?.run {
                                    putExtra("url", item.attchment?.fullPath)
                                } ?: putExtra("path", item.path)
                            })
                        }
                    }
                    findViewById<ImageView>(R.id.iv_delete).onClick {
                        item.progressBar = null
                        fragment.imageAdapter.data.remove(item)
                        fragment.imageAdapter.notifyItemRemoved(helper.layoutPosition)
                    }
                }
                // "add photo" placeholder cell
                103 -> {
                    // The placeholder has no upload, so it holds no progress bar and all its
                    // status views are hidden.
                    item.progressBar = null
                    findViewById<CircleProgressBar>(R.id.cpb_progress).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_upload_fail).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_choose_photo)
                    // This cell skips the pending-upload check and opens selectPhotoBottom.
                    onClick {
                        fragment.selectPhotoBottom.show()
                    }
                }
            }
        }
    }
}
