/*
 * Converts dp to pixels and reads the screen size from the system display metrics, not from any
 * activity.
 */
package org.quavetor.lib.utils

import android.content.res.Resources

/**
 * 屏幕尺寸与单位换算
 */
object ScreenUtil {

    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
