/*
 * Loads an image into an ImageView through Glide, with one overload for each Glide scope: Context,
 * Activity, Fragment or View. Each overload turns a relative address into a full one by putting
 * EnvironmentHelper.getApiUrl() in front of it. It then passes the address to Glide with options
 * from buildRequestOptions, which reads the view's current scaleType, so that value must be set
 * before the call.
 */
package org.quavetor.lib.utils.extends_

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.componentslib.R
import org.quavetor.lib.network.env.EnvironmentHelper

@SuppressLint("CheckResult")
fun ImageView.loadImage(context: Context, url: String?, defaultImg: Int = R.drawable.img_default, isCircle: Boolean = false, radius: Int? = null, isLocal: Boolean = false) {
    // 判断url是否是绝对路径
    var newUrl = url

    // A null or empty url, or any url when isLocal is true, is passed to Glide unchanged.
    if (!isLocal && !TextUtils.isEmpty(newUrl)) {
        if (!newUrl!!.startsWith("http")) {
            // For example, "/img/a.png" becomes getApiUrl() followed by "/img/a.png".
            newUrl = EnvironmentHelper.getApiUrl() + url
        }
    }
    Glide.with(context)
        .load(newUrl)
        .apply(buildRequestOptions(this, defaultImg, isCircle, radius))
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadImage(context: Activity, url: String?, defaultImg: Int = R.drawable.img_default, isCircle: Boolean = false, radius: Int? = null, isLocal: Boolean = false) {
    // 判断url是否是绝对路径
    var newUrl = url

    if (!isLocal && !TextUtils.isEmpty(newUrl)) {
        if (!newUrl!!.startsWith("http")) {
            newUrl = EnvironmentHelper.getApiUrl() + newUrl
        }
    }
    // Glide binds the request to the lifecycle of the object passed to with().
    Glide.with(context)
        .load(newUrl)
        .apply(buildRequestOptions(this, defaultImg, isCircle, radius))
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadImage(context: Fragment, url: String?, defaultImg: Int = R.drawable.img_default, isCircle: Boolean = false, radius: Int? = null, isLocal: Boolean = false) {
    // 判断url是否是绝对路径
    var newUrl = url

    if (!isLocal && !TextUtils.isEmpty(newUrl)) {
        if (!newUrl!!.startsWith("http")) {
            newUrl = EnvironmentHelper.getApiUrl() + newUrl
        }
    }
    Glide.with(context)
        .load(newUrl)
        .apply(buildRequestOptions(this, defaultImg, isCircle, radius))
        .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadImage(context: View, url: String?, defaultImg: Int = R.drawable.img_default, isCircle: Boolean = false, radius: Int? = null, isLocal: Boolean = false) {
    // 判断url是否是绝对路径
    var newUrl = url

    if (!isLocal && !TextUtils.isEmpty(newUrl)) {
        if (!newUrl!!.startsWith("http")) {
            newUrl = EnvironmentHelper.getApiUrl() + newUrl
        }
    }
    Glide.with(context)
        .load(newUrl)
        .apply(buildRequestOptions(this, defaultImg, isCircle, radius))
        .into(this)
}

/**
 * Builds the placeholder, the optional circle crop and the bitmap transformations for one request.
 */
@SuppressLint("CheckResult")
private fun buildRequestOptions(imageView: ImageView, defaultImg: Int = R.drawable.img_default, isCircle: Boolean = false, radius: Int? = null): RequestOptions {
    val requestOptions = RequestOptions()
    requestOptions.placeholder(defaultImg)
    if (isCircle) {
        requestOptions.circleCrop().autoClone()
    }

    // 根据ImageView的scaleType进行设置转换
    val scaleType = imageView.scaleType
    // Only CENTER_CROP and CENTER_INSIDE get a matching transformation. Every other scaleType adds
    // none here.
    val scaleTypeTransformation: BitmapTransformation? = when (scaleType) {
        ImageView.ScaleType.CENTER_CROP -> CenterCrop()
        ImageView.ScaleType.CENTER_INSIDE -> CenterInside()
        else -> null
    }
    val roundTransformation: RoundedCorners? = if (radius != null) RoundedCorners(radius) else null

    // The scale transformation is added before the rounding, so the corners are cut on the already
    // cropped bitmap. For example, CENTER_CROP with radius 8 runs CenterCrop and then
    // RoundedCorners(8).
    val transformations = ArrayList<BitmapTransformation>()
    if (scaleTypeTransformation != null) transformations.add(scaleTypeTransformation)
    if (roundTransformation != null) transformations.add(roundTransformation)

    // Transformations are applied only when the list holds at least one entry.
    if (transformations.isNotEmpty()) requestOptions.transforms(*transformations.toTypedArray())

    return requestOptions
}
