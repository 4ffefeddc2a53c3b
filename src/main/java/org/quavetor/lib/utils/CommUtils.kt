/*
 * Applies theme colors stored through TMSharedPUtil to views: title text, title bar background,
 * menu item titles, image color filters and drawable tints. Most methods read the stored title
 * text color string, parse it with Color.parseColor and apply it; the overloads that take a color
 * string skip the stored value. Every method catches its own exceptions, so a missing or malformed
 * color leaves the view unchanged. Some print the stack trace and some stay silent.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.RequiresApi
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnelix.ventures.bean.utils.TMSharedPUtil

import org.jetbrains.anko.backgroundDrawable

object CommUtils {
    fun setTitleTextColor(textView: TextView) {
        try {
            val context = textView.getContext();
            // Reads the color through the application context; a parse failure here is swallowed
            // without logging.
            val textColor = TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext());
            textView.setTextColor(Color.parseColor(textColor));
        } catch (e: Exception) {
        }

    }

    fun setTitleTextColor(textView: TextView, colorStr: String) {
        try {
            textView.setTextColor(Color.parseColor(colorStr));
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }


    fun setTitleBarColor(titleBar: View) {
        try {
            val context = titleBar.getContext();
            val localBitmap = TMSharedPUtil.getTMTitleBarColor(context.getApplicationContext());
            // The stored title bar value is wrapped in a BitmapDrawable and set as the background
            // through Anko's backgroundDrawable property.
            titleBar.backgroundDrawable = BitmapDrawable(localBitmap);
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    /**
     * 方法描述：设置menu字体颜色
     *
     * @param menuItem
     * @param context
     */
    fun setMenuTextColor(menuItem: MenuItem, context: Context) {
        try {
            val textColor = TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext());
            val color = Color.parseColor(textColor);
            val spannableTitle = SpannableString(menuItem.getTitle());
            // The span runs from 0 to the full title length, so the whole title takes the color.
            spannableTitle.setSpan(ForegroundColorSpan(color), 0, spannableTitle.length, 0);
            menuItem.setTitle(spannableTitle);
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }


    /**
     * 方法介绍：设置图片的颜色
     *
     * @param imageView
     */

    fun setImageColor( imageView:ImageView) {

        try {
            val context = imageView.getContext();
            val textColor = TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext());
            val color = Color.parseColor(textColor);
            // Colors the image with the title text color, not with a separate image color.
            imageView.setColorFilter(color);
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    /**
     * setTint needs API 21, hence the annotation; callers on older devices must guard the call.
     */
    @RequiresApi(21)
    fun changeDrawableColor(drawable:Drawable, context:Context) {
        try {
            val textColor = TMSharedPUtil.getTMTitleTextColor(context.getApplicationContext());
            val color = Color.parseColor(textColor);
            drawable.setTint(color);
        } catch (e: Exception) {
        }

    }

    @RequiresApi(21)
    fun changeDrawableColor(drawable:Drawable, colorStr:String) {
        try {
            val color = Color.parseColor(colorStr);
            drawable.setTint(color);
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }
}
