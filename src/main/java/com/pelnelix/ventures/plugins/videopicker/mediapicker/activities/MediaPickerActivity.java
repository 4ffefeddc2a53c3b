/*
 * Configures the shared MediaGridActivity grid from the MediaOptions extra. The overrides choose
 * the MediaStore collection, the selection limit and single mode, and draw the thumbnails. When
 * the base class hands over the chosen URIs, they are wrapped as MediaItem objects and returned as
 * the activity result. The options are read from the Intent again on every call and never cached.
 */
package com.pelnelix.ventures.plugins.videopicker.mediapicker.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelnelix.ventures.plugins.MediaGridActivity;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.MediaItem;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.MediaOptions;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.imageloader.MediaImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

/** Chooses media as the "extra_media_options" MediaOptions say; read the result with getMediaItemSelected. */
public class MediaPickerActivity extends MediaGridActivity {
    private static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";

    private MediaImageLoaderImpl imageLoader;

    private MediaOptions options() {
        // If the extra is missing, the fallback selects video with a single choice.
        MediaOptions options = (MediaOptions) getIntent().getSerializableExtra("extra_media_options");
        return options != null ? options : new MediaOptions.Builder().selectVideo().build();
    }

    @Override
    protected Uri collection() {
        return options().canSelectVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected int maxCount() {
        // For example, multi enabled with setMaxVideos(5) gives 5. With multi off the answer is 1
        // whatever the maximum is.
        return options().canSelectMultiVideo() ? options().getMaxVideos() : 1;
    }

    @Override
    protected boolean single() {
        return !options().canSelectMultiVideo();
    }

    @Override
    protected void displayThumb(Uri uri, ImageView imageView) {
        // Created on the first thumbnail, then reused for every later one.
        if (imageLoader == null) {
            imageLoader = new MediaImageLoaderImpl(this);
        }
        imageLoader.displayImage(uri, imageView);
    }

    @Override
    protected void deliver(List<Uri> chosen) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (Uri uri : chosen) {
            mediaItems.add(new MediaItem(uri));
        }
        // The list is an ArrayList so it can be stored as a Serializable extra.
        // getMediaItemSelected reads it back under the same key.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA_SELECTED, mediaItems));
        finish();
    }

    /** The items a MediaPickerActivity result holds. */
    @SuppressWarnings("unchecked")
    public static List<MediaItem> getMediaItemSelected(Intent data) {
        return (List<MediaItem>) data.getSerializableExtra(EXTRA_MEDIA_SELECTED);
    }
}
