/*
 * Full-screen picture viewer. show builds a ViewPager with one page per URL in the applied
 * TransferConfig and opens it at nowThumbnailIndex in a full-screen dialog; a tap on any picture
 * dismisses it. apply must come before show, otherwise show does nothing. playVideo hands a video
 * URL to whichever installed app handles video.
 */
package com.ixnevex.fc.android.elive.transferee.transfer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader

/**
 * 图片查看器：the config's pictures full screen, one a page, opened at its index; a tap closes it.
 */
class Transferee private constructor(private val context: Context) {

    private var mConfig: TransferConfig? = null
    private var mDialog: Dialog? = null

    fun apply(config: TransferConfig): Transferee {
        mConfig = config
        return this
    }

    fun show() {
        val config = mConfig ?: return
        // Without a loader in the config, a Glide loader on the application context is used.
        val loader = config.imageLoader ?: GlideImageLoader.with(context)
        val pager = ViewPager(context)
        pager.setBackgroundColor(Color.BLACK)
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        pager.adapter = object : PagerAdapter() {
            // One page per URL; an empty list gives an empty pager.
            override fun getCount(): Int = config.sourceUrlList.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                // Dismissing also runs the dismiss listener below, which brings the thumbnails
                // back.
                image.setOnClickListener { dialog.dismiss() }
                loader.load(config.sourceUrlList[position], image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // Set after the adapter, so the pager has pages to select from.
        pager.currentItem = config.nowThumbnailIndex
        dialog.setContentView(pager)
        if (config.hideThumb) {
            // Thumbnails stay hidden while the viewer is open and reappear on dismiss. With
            // hideThumb false they are not touched.
            config.originImageList.forEach { it?.visibility = View.INVISIBLE }
            dialog.setOnDismissListener { config.originImageList.forEach { it?.visibility = View.VISIBLE } }
        }
        // Kept so that dismiss() can close the viewer from outside.
        mDialog = dialog
        dialog.show()
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    companion object {
        /**
         * Makes a new viewer on each call; a null context throws NullPointerException through !!.
         */
        @JvmStatic
        fun getDefault(context: Context?): Transferee = Transferee(context!!)

        /** 视频交给系统的播放器 */
        @JvmStatic
        fun playVideo(url: String?, context: Context?) {
            if (url == null || context == null) return
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), "video/*")
            // Starts only if some app can open a video URL; otherwise the call does nothing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }
}
