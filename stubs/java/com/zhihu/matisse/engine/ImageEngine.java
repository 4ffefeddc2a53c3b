// Stand-in for Matisse (com.zhihu.matisse): how a picker loads pictures. This stand-in
// hands picking to the system's picker, which draws its own thumbnails, so it keeps the engine
// only for the callers' sake.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
