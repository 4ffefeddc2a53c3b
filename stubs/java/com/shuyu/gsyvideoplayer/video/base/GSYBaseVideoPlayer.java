// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * A player with its controls (start, full screen, back, cover, top and bottom bars, progress),
 * the picture drawn in its surface container, and full screen as a copy over the activity.
 */
public abstract class GSYBaseVideoPlayer extends GSYVideoView implements View.OnClickListener {
    protected View mStartButton;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected View mLoadingProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected View mLockScreen;
    protected ViewGroup mTextureViewContainer;
    /** Where the small player sat on screen and its size, kept for the way back from full screen. */
    protected int[] mListItemRect;
    protected int[] mListItemSize;
    protected int mShrinkImageRes = -1;
    protected int mEnlargeImageRes = -1;
    protected View.OnClickListener mBackFromFullScreenListener;
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mBottomProgressBar != null && isCurrentMediaListener()) {
                long duration = getDuration();
                if (duration > 0) {
                    mBottomProgressBar.setProgress((int) (getCurrentPositionWhenPlaying() * 100 / duration));
                }
            }
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                postDelayed(this, 300);
            }
        }
    };
    private GSYBaseVideoPlayer mFullPlayer;
    private GSYBaseVideoPlayer mSmallPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = findViewById(R.id.start);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mBackButton = findViewById(R.id.back);
        mTitleTextView = findViewById(R.id.title);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLoadingProgressBar = findViewById(R.id.loading);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mLockScreen = findViewById(R.id.lock_screen);
        mTextureViewContainer = findViewById(R.id.surface_container);
        if (mStartButton != null) mStartButton.setOnClickListener(this);
        if (mBackButton != null) mBackButton.setOnClickListener(this);
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(this);
    }

    /** The full-screen button's picture while full screen. */
    public void setShrinkImageRes(int shrinkImageRes) {
        mShrinkImageRes = shrinkImageRes;
        updateFullscreenImage();
    }

    /** The full-screen button's picture while small. */
    public void setEnlargeImageRes(int enlargeImageRes) {
        mEnlargeImageRes = enlargeImageRes;
        updateFullscreenImage();
    }

    private void updateFullscreenImage() {
        int res = mIfCurrentIsFullscreen ? mShrinkImageRes : mEnlargeImageRes;
        if (mFullscreenButton != null && res != -1) {
            mFullscreenButton.setImageResource(res);
        }
    }

    /** What the back button does while full screen (by default: back to the small player). */
    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        mBackFromFullScreenListener = listener;
    }

    /**
     * The flag is ignored in this stub, so entering and leaving full screen is never animated; in
     * GSYVideoPlayer it turns that animation on or off.
     */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    /**
     * Ignored in this stub, which handles no touch gestures on the picture; in GSYVideoPlayer it
     * switches swipe seeking, volume and brightness on or off for the small player.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /**
     * Ignored here too; in GSYVideoPlayer it switches the same swipe gestures for the full-screen
     * player.
     */
    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
    }

    /**
     * Ignored in this stub; in GSYVideoPlayer it lets full screen stay in portrait for a video
     * that is taller than it is wide.
     */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /** Keeps the bottom progress bar in step while playing. */
    protected void startProgressTimer() {
        cancelProgressTimer();
        post(mProgressTask);
    }

    protected void cancelProgressTimer() {
        removeCallbacks(mProgressTask);
    }

    /** A still of the picture shown now (null when nothing is drawn). */
    public void taskShotPic(com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener listener) {
        android.graphics.Bitmap bitmap = null;
        if (mTextureViewContainer != null && mTextureViewContainer.getChildCount() > 0
                && mTextureViewContainer.getChildAt(0) instanceof TextureView) {
            bitmap = ((TextureView) mTextureViewContainer.getChildAt(0)).getBitmap();
        }
        listener.getBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState < 0) clickStartIcon();
        } else if (v == mBackButton && mSmallPlayer != null) {
            if (mBackFromFullScreenListener != null) {
                mBackFromFullScreenListener.onClick(v);
            } else {
                mSmallPlayer.onBackFullscreen();
            }
        }
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    /** The cover shown before playing, in the thumb area. */
    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mThumbImageView = view;
    }

    /**
     * Ignored in this stub, where no timer hides the controls; in GSYVideoPlayer it sets how many
     * ms without a touch pass before the controls are hidden.
     */
    public void setDismissControlTime(int dismissControlTime) {
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean set = super.setUp(url, cacheWithPlay, title);
        if (mTitleTextView != null && title != null) mTitleTextView.setText(title);
        return set;
    }

    @Override
    protected void prepareVideo() {
        super.prepareVideo();
        addTextureView();
    }

    /** The view the picture is drawn in, handed to the player once it can draw. */
    protected void addTextureView() {
        if (mTextureViewContainer == null) return;
        mTextureViewContainer.removeAllViews();
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                onSurfaceAvailable(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return onSurfaceDestroyed(mSurface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                onSurfaceUpdated(mSurface);
            }
        });
        mTextureViewContainer.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The player now shown: the full-screen copy while there is one. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    /** Shows the video over the whole activity, in a new player of the same kind. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        try {
            GSYBaseVideoPlayer full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
            full.setId(GSYVideoManager.FULLSCREEN_ID);
            full.mUrl = mUrl;
            full.mOriginUrl = mOriginUrl;
            full.mTitle = mTitle;
            full.mHadPlay = mHadPlay;
            full.mCache = mCache;
            full.mCachePath = mCachePath;
            full.mMapHeadData = mMapHeadData;
            full.mLooping = mLooping;
            full.mBackFromFullScreenListener = mBackFromFullScreenListener;
            full.mSaveChangeViewTIme = System.currentTimeMillis();
            mSaveChangeViewTIme = full.mSaveChangeViewTIme;
            full.mPlayTag = mPlayTag;
            full.mPlayPosition = mPlayPosition;
            full.mVideoAllCallBack = mVideoAllCallBack;
            full.mSmallPlayer = this;
            content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullPlayer = full;
            if (getGSYVideoManager().listener() == this) {
                getGSYVideoManager().setLastListener(this);
                getGSYVideoManager().setListener(full);
                full.addTextureView();
            }
            full.setStateAndUi(mCurrentState < 0 ? CURRENT_STATE_NORMAL : mCurrentState);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
            return full;
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
    }

    /** Leaves full screen: the video goes back to this player. */
    public void onBackFullscreen() {
        GSYBaseVideoPlayer full = mFullPlayer;
        if (full == null) {
            if (mSmallPlayer != null) mSmallPlayer.onBackFullscreen();
            return;
        }
        mFullPlayer = null;
        ViewGroup vp = full.getParent() instanceof ViewGroup ? (ViewGroup) full.getParent() : null;
        if (vp != null) {
            vp.removeView(full);
        }
        mSaveChangeViewTIme = System.currentTimeMillis();
        resolveNormalVideoShow(full, vp, full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    /** Takes the full-screen copy off the activity without giving the video back to this player. */
    public void removeFullWindowViewOnly() {
        GSYBaseVideoPlayer full = mFullPlayer;
        mFullPlayer = null;
        if (full != null && full.getParent() instanceof ViewGroup) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
    }

    /** Shows the video in this player again, after the full-screen copy oldF went. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        GSYBaseVideoPlayer full = (GSYBaseVideoPlayer) oldF;
        if (getGSYVideoManager().listener() == full) {
            getGSYVideoManager().setListener(this);
            getGSYVideoManager().setLastListener(null);
            addTextureView();
        }
        if (full != null) {
            mHadPlay = full.mHadPlay;
            setStateAndUi(full.mCurrentState);
        }
    }

    /** Leaves full screen from either side. */
    protected void clearFullscreenLayout() {
        if (mSmallPlayer != null) {
            mSmallPlayer.onBackFullscreen();
        } else {
            onBackFullscreen();
        }
    }
}
