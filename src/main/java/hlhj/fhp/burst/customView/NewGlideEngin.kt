/*
 * Lets the Matisse picker draw its images through Glide: each call starts a Glide load of the Uri
 * into the picker's ImageView.
 */
package hlhj.fhp.burst.customView

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * Draws the picker's thumbnails and pictures with Glide.
 */
class NewGlideEngin : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        // One resize value sizes both sides, so thumbnails load square and centre-cropped, with
        // the picker's placeholder until the image arrives.
        Glide.with(context).load(uri).apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        // Loads at resizeX by resizeY and adds no crop of its own.
        Glide.with(context).load(uri).apply(RequestOptions().override(resizeX, resizeY)).into(imageView)
    }
}
