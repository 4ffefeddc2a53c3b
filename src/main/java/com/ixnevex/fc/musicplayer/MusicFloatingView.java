/*
 * A floating music control shows a round album thumbnail beside a collapsible row of play/pause,
 * previous, next and close buttons. Tapping the thumbnail while the row is collapsed animates its
 * width open. Tapping it while open forwards the click to the player, and a touch outside
 * collapses the row. Once registered with the shared MusicPlayer, it updates the play/pause icon
 * and thumbnail on each state or track change. When the view is docked on the right, its left
 * margin moves by however much the menu grows, so the thumbnail stays put on screen.
 */
package com.ixnevex.fc.musicplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.floating.AbsFloatingView;
import com.ixnevex.fc.musicplayer.floating.FloatingLayoutParams;
import com.ixnevex.fc.musicplayer.floating.FloatingStatus;
import com.ixnevex.fc.musicplayer.util.CropCircleTransformation;
import com.ixnevex.fc.musicplayer.util.UIUtils;

public class MusicFloatingView extends AbsFloatingView implements BaseMusicPlayer.OnStatusChangeListener, BaseMusicPlayer.OnMusicChangeListener {
    /**
     * Duration in milliseconds, used for both opening and closing.
     */
    private static final int CLOSE_DURATION = 50;
    /**
     * Shared by all instances, so every thumbnail load is cropped to a circle.
     */
    private static RequestOptions sOpts = new RequestOptions().transform(new CropCircleTransformation());
    private FloatingViewStatus mStatus;
    private ImageView mImvStartPause;
    private ImageView mImvPic;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mImageWidth;
    private ValueAnimator mOpenCloseAnimator;
    private View mMenu;
    private int mMenuWidth;
    /**
     * Width applied on the previous animation frame, so each frame moves the margin only by the
     * change since then.
     */
    private int mLastValue;

    @Override
    public void onCreate(Context context) {
        // Long side as height and short side as width, so these values do not depend on the
        // orientation at creation time.
        mScreenHeight = UIUtils.getScreenLongSideLength(context);
        mScreenWidth = UIUtils.getScreenShortSideLength(context);
        // Thumbnail width, used by closeNow to dock the view flush against the right edge.
        mImageWidth = UIUtils.dp2px(context, 49);
        mStatus = new FloatingViewStatus();
    }

    @Override
    public View onCreateView(Context context, FrameLayout parent) {
        return LayoutInflater.from(context).inflate(R.layout.music_float_control_view, parent, false);
    }

    @Override
    public void onViewCreated(final FrameLayout root) {
        mImvStartPause = root.findViewById(R.id.image_start);
        mImvPic = root.findViewById(R.id.iv_show_control_view);
        mMenu = root.findViewById(R.id.linear_menu);
        // Measuring with UNSPECIFIED gives the menu's natural width even while its layout width is
        // 0, and that width becomes the animation target.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mMenu.measure(width, height);
        mMenuWidth = mMenu.getMeasuredWidth();
        root.findViewById(R.id.image_start).setOnClickListener(v -> {
            if (MusicPlayer.isInitialize()) {
                if (MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().pause();
                } else {
                    MusicPlayer.getInstance().play();
                }
            }
        });
        // Stops the play service, then removes the floating view from the activity found through
        // the button's context.
        root.findViewById(R.id.image_cancle).setOnClickListener(v -> {
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().closePlayService();
                MusicPlayer.getInstance().hideFloatingView(UIUtils.scanForActivity(v.getContext()));
            }
        });

        root.findViewById(R.id.image_next).setOnClickListener(v -> {
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().playNext();
            }
        });
        root.findViewById(R.id.image_last).setOnClickListener(v -> {
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().playPrevious();
            }
        });
        // The first tap only opens the menu, and a later tap on the open menu reaches the player.
        mImvPic.setOnClickListener(v -> {
            if (!isOpen()) {
                openClose(true);
            } else {
                if (MusicPlayer.isInitialize()) {
                    MusicPlayer.getInstance().performMusicClick();
                }
            }
        });
        // Listeners are added only if the player exists at this point, and onDestroy removes them
        // under the same check.
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().registerStatusChangeListener(this);
            MusicPlayer.getInstance().registerMusicChangeListener(this);
        }
        if (!MusicPlayer.isInitialize()) {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
        } else {
            if (MusicPlayer.getInstance().isPlaying()) {
                mImvStartPause.setImageResource(R.mipmap.music_ic_action_pause);
            } else {
                mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
            }
            int index = MusicPlayer.getInstance().getPlayingIndex();
            setMusicData(index);
        }
    }

    /**
     * Collapses the menu instantly, calling setLayoutParams only when the width is not already 0
     * to skip a needless layout pass.
     */
    private void resetMenu() {
        ViewGroup.LayoutParams lps = mMenu.getLayoutParams();
        if (lps.width != 0) {
            lps.width = 0;
            mMenu.setLayoutParams(lps);
        }
        saveStatus(mStatus);
    }

    @Override
    public void initFloatingViewLayoutParams(FloatingLayoutParams layoutParams) {
        layoutParams.width = FloatingLayoutParams.WRAP_CONTENT;
        layoutParams.height = FloatingLayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        // Starts at the left edge, 60% down the long side: a 2000px side gives y = 1200.
        layoutParams.y = (int) (mScreenHeight * 0.6);
    }

    @Override
    public void onApplyStatus(FloatingStatus status) {
        // Only a status of this view's own empty type is handled, and it restores the collapsed
        // layout.
        if (status instanceof FloatingViewStatus) {
            closeNow();
        }
    }

    @Override
    public void onPause() {
        // Cancelling first stops further frames from changing the width or margin after the view
        // is paused.
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        saveStatus(mStatus);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().unregisterStatusChangeListener(this);
            MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTouchOutFloatingView() {
        if (isOpen()) {
            openClose(false);
        }
    }

    private void openClose(final boolean open) {
        // Nothing can animate until the menu has been measured to a positive width and normal
        // layout params exist.
        if (mMenu == null || mMenuWidth <= 0 || getNormalLayoutParams() == null) {
            return;
        }
        // when docked at the right edge, the view shifts left as the menu grows
        final boolean isEnd = getNormalLayoutParams().leftMargin > 0;
        // A still-running animator would also shift the margin, so it is cancelled before a new
        // one starts.
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
        }
        if (open) {
            mOpenCloseAnimator = ValueAnimator.ofInt(0, mMenuWidth);
            // Seeding mLastValue with the start value keeps the first frame's delta correct.
            mLastValue = 0;
        } else {
            mOpenCloseAnimator = ValueAnimator.ofInt(mMenuWidth, 0);
            mLastValue = mMenuWidth;
        }
        mOpenCloseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mOpenCloseAnimator.setDuration(CLOSE_DURATION);
        mOpenCloseAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lps = mMenu.getLayoutParams();
            int value = (int) animation.getAnimatedValue();
            lps.width = value;
            mMenu.setLayoutParams(lps);
            if (getNormalLayoutParams() != null && isEnd) {
                // Opening to 300px with frames at 120 and 300 gives deltas of 120 and 180, so
                // leftMargin drops by 300 in total; closing yields negative deltas that move it
                // back.
                int v = value - mLastValue;
                mLastValue = value;
                getNormalLayoutParams().leftMargin -= v;
                invalidate();
            }
        });
        mOpenCloseAnimator.start();
    }

    private boolean isOpen() {
        // Uses the laid-out width, so a menu that is partway through an animation counts as open.
        return mMenu.getWidth() > 0;
    }

    /**
     * Collapses without animation, and if the view is docked on the right, re-docks the thumbnail
     * against the edge.
     */
    private void closeNow() {
        resetMenu();
        if (getNormalLayoutParams() == null) {
            return;
        }
        boolean isEnd = getNormalLayoutParams().leftMargin > 0;

        if (isEnd && getRootView() != null) {
            // Posted so the margin is set after the width change from resetMenu has been applied;
            // 1080 minus 147 gives a leftMargin of 933.
            getRootView().post(() -> {
                getNormalLayoutParams().leftMargin = mScreenWidth - mImageWidth;
                invalidate();
            });
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Status 4 and an uninitialized player show the play icon, as does 2; 1 and 3 show pause,
        // and any other value leaves the icon unchanged.
        if (!MusicPlayer.isInitialize() || status == 4) {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
            return;
        }
        if (status == 2) {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_play);
        } else if (status == 1 || status == 3) {
            mImvStartPause.setImageResource(R.mipmap.music_ic_action_pause);
        }
    }

    public void setMusicData(int index) {
        // Calls getInstance directly, so callers must first confirm that the player is
        // initialized.
        Music music = MusicPlayer.getInstance().getMusic(index);
        setMusicData(music);
    }

    public void setMusicData(Music music) {
        // A null Music still sends a null model to Glide instead of skipping the load, so the
        // earlier thumbnail is replaced.
        String url = music != null ? music.getThumbnail() : null;
        Glide.with(mImvPic).load(url).apply(sOpts).into(mImvPic);
    }

    @Override
    public void onMusicChange(int musicIndex, int clickIndex) {
        setMusicData(musicIndex);
    }

    /**
     * Marker type with no fields: onApplyStatus reacts to its type alone, never to contents.
     */
    private static class FloatingViewStatus implements FloatingStatus {
    }
}
