// Stands in for SVGAPlayer (com.opensource.svgaplayer, not served): the calls the live room makes
// for its gift animations. Files are fetched but not decoded or drawn; playing one runs its
// loops for a fixed time and reports the end.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a fetched animation: each loop lasts LOOP_MILLIS; after the last the callback hears
 * onFinished (loops 0 means until stopAnimation).
 */
public class SVGAImageView extends ImageView {
    static final long LOOP_MILLIS = 2000;

    private int loops;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private int played;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            played++;
            if (loops > 0 && played >= loops) {
                if (callback != null) callback.onFinished();
            } else {
                if (callback != null) callback.onRepeat();
                postDelayed(this, LOOP_MILLIS);
            }
        }
    };

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        removeCallbacks(loopEnd);
        if (videoItem == null) return;
        played = 0;
        postDelayed(loopEnd, LOOP_MILLIS);
    }

    public void stopAnimation() {
        removeCallbacks(loopEnd);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
