// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news part makes; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The one player of the process: at most one video plays at a time, in the view that started it
 * (its list tag and position are kept so a list can tell which row plays).
 */
public class GSYVideoManager {
    /** The tag a full-screen player's view carries in the activity's content. */
    public static final int FULLSCREEN_ID = 0x0fee1dea;

    private static GSYVideoManager sInstance;

    private MediaPlayer mediaPlayer;
    private GSYVideoView listener;
    private String playTag = "";
    private int playPosition = -22;
    private boolean needMute;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** Stops and drops whatever plays. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYVideoView current = manager.listener;
        manager.releaseMediaPlayer();
        if (current != null) {
            current.onCompletionRelease();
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

    public static void onPause() {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onVideoPause();
        }
    }

    public static void onResume(boolean seek) {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onVideoResume(seek);
        }
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public GSYVideoView listener() {
        return listener;
    }

    /**
     * Plays url for that view: the view that played before is told it stopped. Errors and the
     * end reach the view.
     */
    public void prepare(String url, GSYVideoView view) {
        GSYVideoView before = listener;
        releaseMediaPlayer();
        if (before != null && before != view) {
            before.onCompletionRelease();
        }
        listener = view;
        playTag = view.getPlayTag();
        playPosition = view.getPlayPosition();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            setNeedMute(needMute);
            if (listener != null) listener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onAutoCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onError(what, extra);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) listener.onInfo(what);
            return false;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /** Hands the playing video to another view (into or out of full screen). */
    public void setListener(GSYVideoView view) {
        listener = view;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
        playTag = "";
        playPosition = -22;
    }
}
