// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One media player and the view it plays for (its listener); the last listener is the small
 * player a full-screen copy goes back to.
 */
public class GSYVideoBaseManager {
    protected MediaPlayer mediaPlayer;
    protected GSYMediaPlayerListener listener;
    protected GSYMediaPlayerListener lastListener;
    protected Context context;
    protected String playTag = "";
    protected int playPosition = -22;
    protected boolean needMute;
    protected List<VideoOptionModel> optionModelList = new ArrayList<>();

    public void initContext(Context context) {
        this.context = context;
    }

    /** Opens url and tells the listener when it is prepared (or fails). */
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache,
                        File cachePath, String overrideExtension) {
        // speed, cache, cachePath and overrideExtension are ignored in this stub, whereas the
        // library applies the speed, can cache through its proxy, and prepares on its own handler
        // thread rather than on the calling thread.
        releasePlayerOnly();
        // Playback always goes through android MediaPlayer here, whatever kernel PlayerFactory was
        // given, and optionModelList is never applied to it.
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setLooping(loop);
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
            if (listener != null) listener.onInfo(what, extra);
            return false;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onSeekComplete();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferingUpdate(percent);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) listener.onVideoSizeChanged();
        });
        try {
            if (mapHeadData != null && !mapHeadData.isEmpty() && context != null) {
                player.setDataSource(context, Uri.parse(url), mapHeadData);
            } else {
                player.setDataSource(url);
            }
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Plays url for that view: the view that played before is told it stopped. Errors and the
     * end reach the view.
     */
    public void prepare(String url, GSYVideoView view) {
        GSYMediaPlayerListener before = listener;
        releaseMediaPlayer();
        if (before != null && before != view) {
            before.onCompletion();
        }
        listener = view;
        playTag = view.getPlayTag();
        playPosition = view.getPlayPosition();
        prepare(url, view.getMapHeadData(), view.isLooping(), view.getSpeed(), false, null, null);
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setSurface(Surface surface) {
        setDisplay(surface);
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void seekTo(long time) {
        if (mediaPlayer != null) mediaPlayer.seekTo((int) time);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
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

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    /**
     * Empty in this stub, whereas the library's manager stores the width and later reports it.
     */
    public void setCurrentVideoWidth(int currentVideoWidth) {
    }

    /**
     * Empty in this stub, whereas the library's manager stores the height and later reports it.
     */
    public void setCurrentVideoHeight(int currentVideoHeight) {
    }

    private void releasePlayerOnly() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Releases the player; nothing plays for any view after this. */
    public void releaseMediaPlayer() {
        releasePlayerOnly();
        listener = null;
        playTag = "";
        playPosition = -22;
    }
}
