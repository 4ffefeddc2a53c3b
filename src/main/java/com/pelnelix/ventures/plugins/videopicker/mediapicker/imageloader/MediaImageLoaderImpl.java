/*
 * Loads media thumbnails into image views through Glide's generated GlideApp API, with a colour
 * placeholder shown until the image arrives.
 */
package com.pelnelix.ventures.plugins.videopicker.mediapicker.imageloader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.R;

public class MediaImageLoaderImpl implements MediaImageLoader
{

    /**
     * The context is ignored; each load takes its context from the target view instead.
     */
    public MediaImageLoaderImpl(Context context)
    {
    }

    @Override
    public void displayImage(Uri uri, ImageView imageView)
    {
        GlideApp.with(imageView.getContext())
                .load(uri)
                .placeholder(R.color.picker_imageloading)
                .into(imageView);
    }
}
