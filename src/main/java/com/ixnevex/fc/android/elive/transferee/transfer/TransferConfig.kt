/*
 * Read-only settings for Transferee, built through Builder. The settings are the picture URLs, the
 * index to open first, the thumbnail views and whether to hide them while the viewer is open, and
 * an optional loader. Null lists become empty lists. bindRecyclerView collects the thumbnails from
 * a RecyclerView's rows and creates the config in one step.
 */
package com.ixnevex.fc.android.elive.transferee.transfer

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader

/**
 * What the picture viewer shows: the pictures' addresses, the one to open first, the thumbnails
 * they were tapped in (kept visible unless hideThumb), and the loader.
 */
class TransferConfig private constructor(builder: Builder) {
    val sourceUrlList: List<String?> = builder.sourceUrlList
    val originImageList: List<ImageView?> = builder.originImageList
    /**
     * Page index to open first; it is not checked against sourceUrlList's size here.
     */
    val nowThumbnailIndex: Int = builder.nowThumbnailIndex
    val hideThumb: Boolean = builder.hideThumb
    val imageLoader: GlideImageLoader? = builder.imageLoader

    class Builder {
        internal var sourceUrlList: List<String?> = emptyList()
        internal var originImageList: List<ImageView?> = emptyList()
        internal var nowThumbnailIndex = 0
        /**
         * Thumbnails are hidden while the viewer is open unless enableHideThumb(false) is called.
         */
        internal var hideThumb = true
        internal var imageLoader: GlideImageLoader? = null

        /**
         * A null list is stored as empty, so Transferee shows no pages instead of failing.
         */
        fun setSourceUrlList(list: List<String?>?): Builder = apply { sourceUrlList = list ?: emptyList() }

        fun setOriginImageList(list: List<ImageView?>?): Builder = apply { originImageList = list ?: emptyList() }

        fun setNowThumbnailIndex(index: Int): Builder = apply { nowThumbnailIndex = index }

        fun enableHideThumb(hide: Boolean): Builder = apply { hideThumb = hide }

        fun setImageLoader(loader: GlideImageLoader): Builder = apply { imageLoader = loader }

        /** The thumbnails are the image views (id imageId) of the list's rows. */
        fun bindRecyclerView(recyclerView: RecyclerView, imageId: Int): TransferConfig {
            val images = ArrayList<ImageView?>()
            // Only rows currently laid out are children, so entry i is the i-th visible row, not
            // adapter position i. Rows without imageId add null.
            for (i in 0 until recyclerView.childCount) {
                images.add(recyclerView.getChildAt(i).findViewById(imageId))
            }
            // Replaces any list given earlier through setOriginImageList.
            originImageList = images
            return create()
        }

        fun create(): TransferConfig = TransferConfig(this)
    }

    companion object {
        @JvmStatic
        fun build(): Builder = Builder()
    }
}
