/*
 * Shows a FloatPlayer that fills a small floating view, with an icon pinned over its top-right
 * corner. setUp gives the player a url, a start position and a video id, and starts playback one
 * second later. onInterceptTouchEvent reads where a touch lands: near the centre it pauses, and
 * near the right edge at the player's top it opens VideoPlayActivity with the video id and the
 * current position. Each of these two zones is throttled to one action per second. The remaining
 * public methods forward to the player.
 */
package com.pelbelio.news.mobile.live_xm.player.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;

public class FloatPlayerView extends FrameLayout {

    private FloatPlayer floatPlayer;

    /**
     * Time in ms of the last accepted centre tap; it starts at 0, so the first tap always passes
     * the one-second check.
     */
    private long firstStopClickTime = 0;
    private long firstJumpClickTime = 0;

    public FloatPlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FloatPlayerView(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatPlayerView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. The player is added before the icon, so FrameLayout draws
     * the icon on top of the video.
     */
    private void init(Context context) {
        floatPlayer = new FloatPlayer(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_live_play_screen);
        LayoutParams layoutParams;
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(floatPlayer, layoutParams);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        addView(imageView, layoutParams);
        floatPlayer.setIsTouchWiget(false);
    }

    public void setUp(String url, int position, int videoId) {
        floatPlayer.setVideoId(videoId);
        floatPlayer.setUp(url, true, "");
        floatPlayer.setSeekOnStart(position);
        // Start is posted 1000 ms later on the player's queue, after the id, source and seek
        // position are already set.
        floatPlayer.postDelayed(() -> floatPlayer.startPlayLogic(), 1000);
    }

    public void onPause() {
        floatPlayer.getCurrentPlayer().onVideoPause();
    }

    public void onResume() {
        floatPlayer.getCurrentPlayer().onVideoResume();
    }

    /**
     * 点击中间区域暂停，点击右上角区域跳转到视频详情页，其余事件交给子视图处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // flag stays false when the touch is inside either zone and becomes true elsewhere. Per
        // Android, returning true makes this view intercept, so the rest of that gesture goes to
        // its own onTouchEvent and not to the player.
        boolean flag = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The halves use integer division. For a 400x300 player the pause zone is x 150..250, y
        // 100..200, and the jump zone is x 320..480 within 80 of the player's top offset.
        float centerX = floatPlayer.getWidth() / 2;
        float centerY = floatPlayer.getHeight() / 2;
        float bottomX = floatPlayer.getWidth();
        int buttonY = (int) floatPlayer.getY();
        // The event action is not checked, so down, move and up events all reach this test; the
        // 1000 ms gate keeps one tap from acting more than once.
        if (x >= centerX - 50 && x <= centerX + 50 && y >= centerY - 50 && y <= centerY + 50) {
            if (System.currentTimeMillis() - firstStopClickTime > 1000) {
                firstStopClickTime = System.currentTimeMillis();
                floatPlayer.onVideoPause();
            }
        } else if (x >= bottomX - 80 && x <= bottomX + 80 && y >= buttonY - 80 && y <= buttonY + 80) {
            if (System.currentTimeMillis() - firstJumpClickTime > 1000) {
                firstJumpClickTime = System.currentTimeMillis();
                Intent i = new Intent(getContext(), VideoPlayActivity.class);
                i.putExtra("video_id", floatPlayer.getVideoId());
                i.putExtra("current_position", floatPlayer.getCurrentPositionWhenPlaying());
                // Android refuses to start an activity from a non-Activity context unless
                // FLAG_ACTIVITY_NEW_TASK is set.
                if (!(getContext() instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                getContext().startActivity(i);
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 放弃音频焦点
     */
    public void abandonAudioFocus() {
        if (floatPlayer != null) {
            floatPlayer.abandonAudioFocus();
        }
    }

    public void closeFloatWindow() {
        if (floatPlayer != null) {
            floatPlayer.closeFloatWindow();
        }
    }
}
