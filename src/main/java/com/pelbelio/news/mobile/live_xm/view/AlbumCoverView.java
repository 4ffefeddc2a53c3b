package com.pelbelio.news.mobile.live_xm.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The round album cover of an audio card, turning while its audio plays: start, pause, resume and
 * stop, and the status they leave (1 turning, 2 paused, 3 not started).
 */
public class AlbumCoverView extends AppCompatImageView {

    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_IDLE = 3;

    /** One full turn. */
    private static final long TURN_MILLIS = 20000L;

    private final ObjectAnimator rotation;
    private int status = STATUS_IDLE;

    public AlbumCoverView(Context context) {
        this(context, null);
    }

    public AlbumCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotation.setDuration(TURN_MILLIS);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    /** Turns from the start. */
    public void start() {
        rotation.start();
        status = STATUS_PLAYING;
    }

    /** Stops turning where it is; resume goes on from there. */
    public void pause() {
        if (status == STATUS_PLAYING) {
            rotation.pause();
            status = STATUS_PAUSE;
        }
    }

    public void resume() {
        if (status == STATUS_PAUSE) {
            rotation.resume();
            status = STATUS_PLAYING;
        }
    }

    /** Stops turning and puts the cover back upright. */
    public void stop() {
        rotation.cancel();
        setRotation(0f);
        status = STATUS_IDLE;
    }

    public int getStatus() {
        return status;
    }
}
