package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;

/**
 * What FcPlayer hands to its layout: the small player's controls (NormalPlayerDelegate) or the
 * full-screen one's (FullPlayerDelegate), chosen by the player's full-screen flag.
 */
public abstract class BasePlayerDelegate {
    public BasePlayerDelegate(Context context) {
    }

    /** Finds the views of the player's layout and wires them. */
    protected abstract void init(Context context, FcPlayer playerView);

    protected abstract void enableTitle(boolean enable);

    protected abstract void hideCustomLoading();

    protected abstract void showCustomLoading();

    protected abstract void setParam(VideoItem param);

    protected abstract void release();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void setTimeAndCount(String count, String timeStr);

    protected abstract void showPauseAd(String adPath, String exPath);

    protected abstract void hidePauseAD();

    protected abstract void showWaterAd(String adPath, String exPath);

    protected abstract void enableListMode();
}
