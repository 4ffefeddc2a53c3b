// Stands in for SVGAPlayer (com.opensource.svgaplayer, not served): the calls the live room makes
// for its gift animations. Files are fetched but not decoded or drawn; playing one runs its
// loops for a fixed time and reports the end.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches animation files (kept in SVGACache's folder by their address) on a worker thread. */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final SVGAParser sShare = new SVGAParser();
    private static final ExecutorService sPool = Executors.newSingleThreadExecutor();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static SVGAParser shareParser() {
        return sShare;
    }

    public void init(Context context) {
    }

    public void setFrameSize(int width, int height) {
    }

    public void decodeFromURL(final URL url, final ParseCompletion completion) {
        sPool.execute(() -> {
            try {
                fetch(url);
                mMain.post(() -> completion.onComplete(new SVGAVideoEntity()));
            } catch (Exception e) {
                mMain.post(completion::onError);
            }
        });
    }

    private byte[] fetch(URL url) throws Exception {
        File dir = SVGACache.dir();
        File cached = dir == null ? null : new File(dir, Integer.toHexString(url.toString().hashCode()) + ".svga");
        if (cached != null && cached.exists()) {
            try (InputStream in = new FileInputStream(cached)) {
                return read(in);
            }
        }
        byte[] data;
        try (InputStream in = url.openStream()) {
            data = read(in);
        }
        if (cached != null) {
            try (OutputStream out = new FileOutputStream(cached)) {
                out.write(data);
            }
        }
        return data;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
