/*
 * Reads the app's label and icon from the package manager and reads the user's list-video autoplay
 * setting.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class AppInfoUtils {

    /** The app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The app's icon as a bitmap. */
    public static Bitmap getBitmap(Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = pm.getApplicationIcon(context.getApplicationInfo());
        // A bitmap icon is returned as it is, which is the drawable's own bitmap rather than a
        // copy.
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Any other drawable, such as an adaptive icon, is drawn onto a new bitmap. Sizes below 1,
        // such as -1 for no intrinsic size, become 1 so that createBitmap does not throw.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /** Whether list videos play by themselves (the user's setting). */
    public static boolean getVideoAutoPlay(Context context) {
        // A null context reads as off instead of failing.
        return context != null && TMSharedPUtil.getTMListVideoAutoPlay(context);
    }
}
