// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The one player of the process: at most one video plays at a time, in the view that started it
 * (its list tag and position are kept so a list can tell which row plays). A second manager
 * (tmpInstance) can open another source and then take the first one's place (changeManager).
 */
public class GSYVideoManager extends GSYVideoBaseManager {
    /** The tag a full-screen player's view carries in the activity's content. */
    public static final int FULLSCREEN_ID = 0x0fee1dea;

    private static GSYVideoManager sInstance;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** A manager of its own that tells listener, for a source opened beside the playing one. */
    public static synchronized GSYVideoManager tmpInstance(GSYMediaPlayerListener listener) {
        GSYVideoManager manager = new GSYVideoManager();
        GSYVideoManager current = instance();
        manager.playTag = current.playTag;
        manager.playPosition = current.playPosition;
        manager.needMute = current.needMute;
        manager.optionModelList = current.optionModelList;
        manager.setListener(listener);
        return manager;
    }

    /** Makes that manager the one of the process. */
    public static synchronized void changeManager(GSYVideoManager manager) {
        sInstance = manager;
    }

    /** Stops and drops whatever plays. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener current = manager.listener;
        manager.releaseMediaPlayer();
        if (current != null) {
            current.onCompletion();
        }
    }

    /** Whether a player is full screen in that activity. */
    public static boolean isFullState(Activity activity) {
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.findViewById(FULLSCREEN_ID) != null;
    }

    /** Leaves full screen when a player is full screen there; false when none was. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (full == null) {
            return false;
        }
        GSYMediaPlayerListener small = instance().lastListener();
        if (small != null) {
            small.onBackFullscreen();
        } else if (full instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) full).onBackFullscreen();
        }
        return true;
    }

    public static void onPause() {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onVideoPause();
        }
    }

    public static void onResume() {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onVideoResume();
        }
    }

    public static void onResume(boolean seek) {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onVideoResume(seek);
        }
    }
}
