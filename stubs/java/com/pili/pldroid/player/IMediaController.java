// Stands in for PLDroidPlayer (com.pili.pldroid.player, not served by the registry): the calls the
// live_xm part makes; playback goes through android.media.MediaPlayer.
package com.pili.pldroid.player;

import android.view.View;

/**
 * The controls a player view drives: the player hands itself over as a MediaPlayerControl and
 * shows or hides the controls on touch.
 */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View anchorView);

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();
    }
}
