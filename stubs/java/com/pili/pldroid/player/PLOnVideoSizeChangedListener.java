// Stands in for PLDroidPlayer (com.pili.pldroid.player, not served by the registry): the calls the
// live_xm part makes; playback goes through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
