/*
 * Picker helpers: one reads the action bar height from the current theme, and the others create a
 * uniquely named temp file in external or internal app cache storage.
 */
package com.pelnelix.ventures.plugins.videopicker.mediapicker.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;

import com.pelnelix.ventures.R;

import java.io.File;
import java.io.IOException;

public class Utils
{

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getActionbarHeight(Activity ctx)
    {
        // From API 11 the framework attribute is used; older versions read the app's own
        // actionBarSize attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
            TypedArray a = ctx.getTheme().obtainStyledAttributes(abSzAttr);
            // Yields 0 when the theme does not define the attribute; the float size is truncated,
            // e.g. 112.5 becomes 112.
            int actionbarHeight = (int) a.getDimension(0, 0);
            // TypedArray must be recycled after reading so the system can reuse it.
            a.recycle();
            return actionbarHeight;
        }
        else
        {
            int[] abSzAttr = new int[]{R.attr.actionBarSize};
            TypedArray a = ctx.getTheme().obtainStyledAttributes(abSzAttr);
            int actionbarHeight = (int) a.getDimension(0, 0);
            a.recycle();
            return actionbarHeight;
        }
    }


    public static File createTempFile(Context ctx) throws IOException
    {
        // Falls back to the internal cache directory when external storage is not mounted.
        if (!hasExternalStorage())
        {
            return createTempFile(ctx, ctx.getCacheDir());
        }
        else
        {
            return createTempFile(ctx, ctx.getExternalFilesDir("caches"));
        }
    }


    public static boolean hasExternalStorage()
    {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static File createTempFile(Context ctx, File cacheDir) throws IOException
    {
        // The millisecond timestamp is the name prefix and File.createTempFile adds random digits
        // and a ".tmp" suffix, so calls in the same millisecond still get distinct names.
        File tmpFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), null, cacheDir);
        return tmpFile;
    }
}
