package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The slow-live player of a plate: plays the chosen room's stream; back shows only in full
 * screen.
 */
public class SlowPlayer extends StandardGSYVideoPlayer {
    private LiveModuleInfo moduleInfo;

    public SlowPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SlowPlayer(Context context) {
        super(context);
    }

    public SlowPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live room now shown. */
    public void setParams(LiveModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public LiveModuleInfo getParams() {
        return moduleInfo;
    }

    public void showBackIcon() {
        ImageView back = getBackButton();
        if (back != null) {
            back.setVisibility(mIfCurrentIsFullscreen ? VISIBLE : GONE);
        }
    }
}
