/*
 * Lets subclasses load images against ImageView only. The interface's View overload casts and
 * forwards to the abstract method, so the view it receives must be an ImageView. createImageView
 * supplies no view of its own.
 */
package com.xw.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.bannertm.loader.ImageLoaderInterface;

/**
 * Loads banner images into the banner's own ImageViews.
 */
public abstract class ImageLoader implements ImageLoaderInterface {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        displayImage(context, path, (ImageView) imageView);
    }

    @Override
    public View createImageView(Context context, Object path) {
        return null;
    }
}
