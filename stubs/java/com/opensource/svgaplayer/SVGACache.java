// Stands in for SVGAPlayer (com.opensource.svgaplayer, not served): the calls the live room makes
// for its gift animations. Files are fetched but not decoded or drawn; playing one runs its
// loops for a fixed time and reports the end.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.File;

/** Where fetched files are kept: the app's cache folder when the type is FILE. */
public class SVGACache {
    public enum Type {
        FILE
    }

    private static File sDir;

    public static void onCreate(Context context, Type type) {
        sDir = type == Type.FILE ? new File(context.getCacheDir(), "svga") : null;
        if (sDir != null) {
            sDir.mkdirs();
        }
    }

    static File dir() {
        return sDir;
    }
}
