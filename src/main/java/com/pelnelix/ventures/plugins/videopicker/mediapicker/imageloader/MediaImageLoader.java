package com.pelnelix.ventures.plugins.videopicker.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

/** Shows the thumbnail of a picked-from media item. */
public interface MediaImageLoader {
    void displayImage(Uri uri, ImageView imageView);
}
