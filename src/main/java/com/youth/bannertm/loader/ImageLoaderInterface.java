package com.youth.bannertm.loader;

import android.content.Context;
import android.view.View;

/**
 * Loads a banner image. path is what was given to setImages: a URL, a resource id or whatever the
 * loader understands.
 */
public interface ImageLoaderInterface {

    void displayImage(Context context, Object path, View imageView);

    /**
     * The view for one image; null lets the banner use its own ImageView.
     */
    View createImageView(Context context, Object path);
}
