// Stands in for PLDroidPlayer (com.pili.pldroid.player, not served by the registry): the calls the
// live_xm part makes; playback goes through android.media.MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.ByteArrayOutputStream;

/**
 * A video view: a TextureView the MediaPlayer draws in, the listeners it tells, the controls it
 * drives (shown on touch), a buffering indicator and a cover shown until the first picture.
 */
public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    /** The error a failed open gives. */
    public static final int ERROR_CODE_OPEN_FAILED = -2;

    private MediaPlayer mPlayer;
    private final TextureView mTextureView;
    private Surface mSurface;
    private String mPath;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private boolean mLooping;
    private long mStartPosition;
    private int mBufferPercentage;
    private long mPrepareStarted;
    private AVOptions mOptions;
    private IMediaController mMediaController;
    private View mBufferingIndicator;
    private View mCoverView;
    private PLOnPreparedListener mOnPreparedListener;
    private PLOnInfoListener mOnInfoListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnImageCapturedListener mOnImageCapturedListener;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                if (mPlayer != null) mPlayer.setSurface(mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mPlayer != null) mPlayer.setSurface(null);
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAVOptions(AVOptions options) {
        mOptions = options;
    }

    public void setVideoPath(String path) {
        mPath = path;
        // Only "start-position" is read from the options here; "timeout", "live-streaming",
        // "cache-dir" and any other keys are stored but ignored, unlike PLDroidPlayer, which
        // applies them.
        mStartPosition = mOptions == null ? 0 : mOptions.getInteger("start-position", 0);
        openVideo();
    }

    public String getVideoPath() {
        return mPath;
    }

    private void openVideo() {
        release();
        if (mPath == null) return;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setLooping(mLooping);
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mStartPosition > 0) mp.seekTo((int) mStartPosition);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared((int) (System.currentTimeMillis() - mPrepareStarted));
            }
            if (mMediaController != null) mMediaController.setEnabled(true);
            if (mStartWhenPrepared) start();
        });
        player.setOnCompletionListener(mp -> {
            if (mMediaController != null) mMediaController.hide();
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            showBuffering(false);
            // The listener receives the android.media.MediaPlayer "what" code in this stub, not
            // one of PLDroidPlayer's own error codes (only a failed open maps to
            // ERROR_CODE_OPEN_FAILED).
            if (mOnErrorListener != null) mOnErrorListener.onError(what);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) showBuffering(true);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) showBuffering(false);
            else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mCoverView != null) {
                mCoverView.setVisibility(GONE);
            }
            if (mOnInfoListener != null) mOnInfoListener.onInfo(what, extra);
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mOnVideoSizeChangedListener != null) mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
        });
        try {
            if (mSurface != null) player.setSurface(mSurface);
            player.setDataSource(mPath);
            mPrepareStarted = System.currentTimeMillis();
            showBuffering(true);
            player.prepareAsync();
        } catch (Exception e) {
            showBuffering(false);
            if (mOnErrorListener != null) mOnErrorListener.onError(ERROR_CODE_OPEN_FAILED);
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) mBufferingIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mBufferPercentage = 0;
    }

    @Override
    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            showBuffering(false);
            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
            if (mPlayer == null && mPath != null) openVideo();
        }
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared) mPlayer.stop();
        release();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** The time of the picture shown, in ms. */
    public long getRtmpVideoTimestamp() {
        // In this stub this returns the MediaPlayer playback position, whereas PLDroidPlayer
        // returns the timestamp carried in the RTMP video stream.
        return getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        if (mPlayer != null && mPrepared) mPlayer.seekTo((int) pos);
        else mStartPosition = pos;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mPlayer != null) mPlayer.setLooping(looping);
    }

    /**
     * The ratio is ignored in this stub, so the picture always fills the TextureView;
     * PLDroidPlayer instead fits, crops or stretches the video according to the ratio given.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    /** Tells the listener a JPEG of the picture shown now (nothing while no picture is drawn). */
    public void captureImage(long delayMs) {
        if (mOnImageCapturedListener == null) return;
        postDelayed(() -> {
            Bitmap bitmap = mTextureView.getBitmap();
            if (bitmap == null) return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            mOnImageCapturedListener.onImageCaptured(out.toByteArray());
        }, Math.max(0, delayMs));
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(mPrepared);
        }
    }

    public void setBufferingIndicator(View view) {
        mBufferingIndicator = view;
        showBuffering(false);
    }

    public void setCoverView(View view) {
        mCoverView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) mMediaController.hide();
            else mMediaController.show();
        }
        return super.onTouchEvent(event) || mMediaController != null;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnImageCapturedListener(PLOnImageCapturedListener l) {
        mOnImageCapturedListener = l;
    }
}
