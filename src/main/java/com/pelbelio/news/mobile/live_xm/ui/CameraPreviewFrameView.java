/*
 * Turns raw touches on the camera preview surface into two events for one listener. A single tap
 * is passed on as its MotionEvent so the listener can focus there, and a pinch is passed on as the
 * scale factor between successive scale events. onTouchEvent feeds each event to both detectors,
 * and both callbacks return false until setListener has been called.
 */
package com.pelbelio.news.mobile.live_xm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * The camera preview of the streaming screen; it reports a single tap (focus) and a pinch (zoom
 * factor) to its listener.
 */
public class CameraPreviewFrameView extends SurfaceView {

    /**
     * Each return value becomes the detector callback's result; for onZoomValueChanged, returning
     * true makes the ScaleGestureDetector measure the next factor from this event, e.g. 1.1 then
     * 1.05, while false lets the change keep accumulating.
     */
    public interface Listener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomValueChanged(float factor);
    }

    private Listener mListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public CameraPreviewFrameView(Context context) {
        super(context);
        init(context);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener != null && mListener.onSingleTapUp(e);
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return mListener != null && mListener.onZoomValueChanged(detector.getScaleFactor());
            }
        });
    }

    /**
     * Every event reaches both detectors, the scale one first; returning true claims the gesture
     * from ACTION_DOWN on, and without that later move and up events would not arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
