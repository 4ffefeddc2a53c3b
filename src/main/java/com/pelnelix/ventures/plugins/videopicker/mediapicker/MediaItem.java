package com.pelnelix.ventures.plugins.videopicker.mediapicker;

import android.content.Context;
import android.net.Uri;

import com.pelnelix.ventures.plugins.MediaGridActivity;

import java.io.Serializable;

/** One item chosen in MediaPickerActivity. */
public class MediaItem implements Serializable {
    private final String uriOrigin;

    public MediaItem(Uri uriOrigin) {
        this.uriOrigin = uriOrigin.toString();
    }

    /** The file path of the item. */
    public String getPathOrigin(Context context) {
        return MediaGridActivity.pathOf(context, Uri.parse(uriOrigin));
    }
}
