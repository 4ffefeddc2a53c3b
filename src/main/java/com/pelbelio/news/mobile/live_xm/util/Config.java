package com.pelbelio.news.mobile.live_xm.util;

import android.os.Environment;

/**
 * Where the live player caches what it plays.
 */
public class Config {
    public static final String DEFAULT_CACHE_DIR = Environment.getExternalStorageDirectory() + "/PLDroidPlayer";
}
