package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.GSYVideoADManager;
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of a video's start and end adverts, over the detail's player: it plays through the
 * adverts' own manager, so the video it covers keeps its place.
 */
public class FcADVideoPlayer extends StandardGSYVideoPlayer {

    public FcADVideoPlayer(Context context) {
        super(context);
    }

    public FcADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FcADVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public GSYVideoBaseManager getGSYVideoManager() {
        GSYVideoADManager manager = GSYVideoADManager.instance();
        manager.initContext(getContext().getApplicationContext());
        return manager;
    }

    public boolean getScreenState() {
        return mIfCurrentIsFullscreen;
    }
}
