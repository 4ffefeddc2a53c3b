package com.pelbelio.news.mobile.live_xm.player.floating;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The one floating window of the app (the video player that goes on over other screens when the
 * detail page is left, while ServerConfig.openFloatPlayer is on). Sizes and places are fractions
 * of the screen's width (WIDTH) or height (HEIGHT); the window can be dragged, and with
 * MOVE_SLIDE it slides to the nearer side when let go.
 */
public class FloatWindow {
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;
    /** The window stays where it is put. */
    public static final int MOVE_INACTIVE = 1;
    /** Dragged, it slides to the nearer side when let go. */
    public static final int MOVE_SLIDE = 3;

    private static FloatWindow sWindow;

    private final Builder mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private boolean mShowing;

    private FloatWindow(Builder b) {
        mB = b;
        mWindowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.width = b.size(b.widthSide, b.widthRatio);
        mParams.height = b.size(b.heightSide, b.heightRatio);
        mParams.x = b.size(b.xSide, b.xRatio);
        mParams.y = b.size(b.ySide, b.yRatio);
        if (b.moveType != MOVE_INACTIVE) {
            b.view.setOnTouchListener(new Mover());
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The floating window, or null when none is open. */
    public static FloatWindow get() {
        return sWindow;
    }

    /** Closes the floating player: its video stops and the window goes. */
    public static void closeFloatWindow() {
        FloatWindow window = sWindow;
        if (window != null && window.mB.view instanceof FloatPlayerView) {
            ((FloatPlayerView) window.mB.view).closeFloatWindow();
        }
        destroy();
    }

    /** A screen that plays by itself opens: the floating player gives up the sound and closes. */
    public static void quitFloatWindow() {
        FloatWindow window = sWindow;
        if (window != null && window.mB.view instanceof FloatPlayerView) {
            ((FloatPlayerView) window.mB.view).abandonAudioFocus();
        }
        closeFloatWindow();
    }

    /** Takes the window off the screen and forgets it. */
    static void destroy() {
        FloatWindow window = sWindow;
        sWindow = null;
        if (window != null && window.mShowing) {
            window.mShowing = false;
            window.mWindowManager.removeView(window.mB.view);
        }
    }

    public void show() {
        if (mShowing) {
            return;
        }
        try {
            mWindowManager.addView(mB.view, mParams);
            mShowing = true;
        } catch (RuntimeException e) {
            // no right to draw over other apps: no floating window
            e.printStackTrace();
            if (sWindow == this) {
                sWindow = null;
            }
        }
    }

    private class Mover implements View.OnTouchListener {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mParams.x += (int) (event.getRawX() - lastX);
                    mParams.y += (int) (event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    update();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mB.moveType == MOVE_SLIDE) {
                        int screen = mB.context.getResources().getDisplayMetrics().widthPixels;
                        int end = mParams.x + mParams.width / 2 < screen / 2 ? 0 : screen - mParams.width;
                        ValueAnimator slide = ValueAnimator.ofInt(mParams.x, end).setDuration(mB.duration);
                        if (mB.interpolator != null) {
                            slide.setInterpolator(mB.interpolator);
                        }
                        slide.addUpdateListener(a -> {
                            mParams.x = (int) a.getAnimatedValue();
                            update();
                        });
                        slide.start();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private void update() {
            if (mShowing) {
                mWindowManager.updateViewLayout(mB.view, mParams);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int widthSide = WIDTH, heightSide = HEIGHT, xSide = WIDTH, ySide = HEIGHT;
        private float widthRatio = 0.5f, heightRatio = 0.3f, xRatio, yRatio;
        private int moveType = MOVE_SLIDE;
        private long duration = 300;
        private TimeInterpolator interpolator;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        private int size(int side, float ratio) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return (int) ((side == WIDTH ? dm.widthPixels : dm.heightPixels) * ratio);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int side, float ratio) {
            widthSide = side;
            widthRatio = ratio;
            return this;
        }

        public Builder setHeight(int side, float ratio) {
            heightSide = side;
            heightRatio = ratio;
            return this;
        }

        public Builder setX(int side, float ratio) {
            xSide = side;
            xRatio = ratio;
            return this;
        }

        public Builder setY(int side, float ratio) {
            ySide = side;
            yRatio = ratio;
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** false: the window shows over every screen of the app (it names no screens to keep to). */
        public Builder setFilter(boolean filter) {
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /** Makes the floating window (it shows on show()), in place of any other. */
        public void build() {
            destroy();
            sWindow = new FloatWindow(this);
        }
    }
}
