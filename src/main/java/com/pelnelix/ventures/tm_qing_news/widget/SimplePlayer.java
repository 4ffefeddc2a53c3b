/*
 * GSY standard video player for a list card that reports a confirmed single tap to its listener
 * and keeps a cover image address and a title. A GestureDetector built in init sees each touch
 * through onInterceptTouchEvent without consuming it, so the base player still gets the events.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * A small card player of a horizontal list: its title and cover, and a single tap that the card
 * handles (it opens the item).
 */
public class SimplePlayer extends StandardGSYVideoPlayer {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    /** How the card loads its cover. */
    public RequestOptions mOptions = new RequestOptions().centerCrop();
    private String coverImg;
    private OnSingleTouchListener onSingleTouchListener;
    private GestureDetector gestureDetector;

    public SimplePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SimplePlayer(Context context) {
        super(context);
    }

    public SimplePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once a double tap is ruled out, so this comes
                // after a short delay; the touch still goes on to the player.
                if (onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        onSingleTouchListener = listener;
    }

    public void setCoverImg(String coverImg) {
        // Only stored here; nothing in this class loads it.
        this.coverImg = coverImg;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setTitle(String title) {
        // mTitle is kept even when the title view does not exist yet.
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }
}
