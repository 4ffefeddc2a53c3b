/*
 * Decides when a horizontally scrolling RecyclerView should start a video. The list's scroll
 * callback feeds onScroll, which records how many children are visible. It also feeds
 * onScrollStateChanged, which on idle scans those children for the first player view with id
 * playId that is fully visible and in a startable state. Play is then delayed 400 ms through a
 * Handler. It starts only if the player's horizontal centre still lies within
 * rangeLeft..rangeRight on screen, and at most one delayed play request is pending at a time.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * list的Video可见判断
 */
public class HorizontalScrollCalculatorHelper {

    private int playId;

    private int rangeLeft;

    private int rangeRight;

    private PlayRunnable runnable;

    private int firstVisible = -1;

    private int lastVisible = 0;

    private int visibleCount = 0;

    /**
     * Handler() binds to the Looper of the thread that constructs this helper, so the helper must
     * be built on a Looper thread, normally the main thread.
     */
    private Handler playHandler = new Handler();

    public HorizontalScrollCalculatorHelper(int playId, int rangeLeft, int rangeRight) {
        this.playId = playId;
        this.rangeLeft = rangeLeft;
        this.rangeRight = rangeRight;
    }

    /**
     * 在list的滑动事件里调用
     */
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                playVideo(view);
                break;
            default:
                break;
        }
    }

    public void onScroll(int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
        // The counts are refreshed only when the first visible index changes; until onScroll runs,
        // visibleCount stays 0 and auto finds nothing.
        if (firstVisible != firstVisibleItem) {
            firstVisible = firstVisibleItem;
            lastVisible = lastVisibleItem;
            visibleCount = visibleItemCount;
        }
    }

    void playVideo(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            auto(layoutManager);
        }
    }

    /**
     * 找到第一个完整显示的视频，延迟启动播放
     */
    public void auto(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager != null) {
            GSYBaseVideoPlayer gsyBaseVideoPlayer = null;
            boolean needPlay = false;
            // i is a child index of the layout manager, not an adapter position, so the scan
            // covers the first visibleCount attached children.
            for (int i = 0; i < visibleCount; i++) {
                if (layoutManager.getChildAt(i) == null) {
                    continue;
                }
                if (layoutManager.getChildAt(i).findViewById(playId) == null) {
                    continue;
                }
                GSYBaseVideoPlayer player = layoutManager.getChildAt(i).findViewById(playId);

                Rect bounds = new Rect();
                player.getLocalVisibleRect(bounds);

                int videoWidth = player.getWidth();
                //必须视频全部显示才开始播放
                if (bounds.left != 0 || bounds.right != videoWidth) {
                    continue;
                }

                gsyBaseVideoPlayer = player;

                //只有处于初始状态(0)或出错状态(7)的视频才需要开始播放
                if (player.getCurrentPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_NORMAL
                        || player.getCurrentPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_ERROR) {
                    needPlay = true;
                }
                // The first fully visible player ends the scan even if it is already playing, so a
                // later player is never chosen in that pass.
                break;
            }

            if (gsyBaseVideoPlayer != null && needPlay) {
                if (runnable != null) {
                    GSYBaseVideoPlayer tmpPlayer = runnable.gsyBaseVideoPlayer;
                    playHandler.removeCallbacks(runnable);
                    runnable = null;
                    if (tmpPlayer == gsyBaseVideoPlayer) {
                        // 相同的，则忽视
                        return;
                    }
                }
                runnable = new PlayRunnable(gsyBaseVideoPlayer);
                playHandler.postDelayed(runnable, 400);
            }
        }
    }

    private class PlayRunnable implements Runnable {
        GSYBaseVideoPlayer gsyBaseVideoPlayer;

        public PlayRunnable(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
            this.gsyBaseVideoPlayer = gsyBaseVideoPlayer;
        }

        @Override
        public void run() {
            if (gsyBaseVideoPlayer != null) {
                int positions[] = new int[2];
                gsyBaseVideoPlayer.getLocationOnScreen(positions);
                int midX = gsyBaseVideoPlayer.getWidth() / 2;
                int current = positions[0] + midX;
                // Both bounds are inclusive. Example: a left edge at x 100 and a width of 301 give
                // midX 150 and current 250, which plays when the range is 0..540.
                boolean isPlayRange = current >= rangeLeft && current <= rangeRight;
                if (isPlayRange) {
                    startPlayLogic(gsyBaseVideoPlayer, gsyBaseVideoPlayer.getContext());
                }
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {
        gsyBaseVideoPlayer.startPlayLogic();
    }
}
