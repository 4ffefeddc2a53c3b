/*
 * Loads a URL into an ImageView with Glide, tied to the application context.
 */
package com.ixnevex.fc.android.elive.transferee.loader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the viewer's pictures with Glide.
 */
class GlideImageLoader private constructor(private val context: Context) {

    fun load(url: String?, target: ImageView) {
        Glide.with(context).load(url).into(target)
    }

    companion object {
        /**
         * Keeps the application context so a loader never holds an Activity; its Glide requests
         * follow the application's lifecycle, not a screen's.
         */
        @JvmStatic
        fun with(context: Context): GlideImageLoader = GlideImageLoader(context.applicationContext)
    }
}
