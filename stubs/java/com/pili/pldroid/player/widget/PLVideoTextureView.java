// Stands in for PLDroidPlayer (com.pili.pldroid.player, not served by the registry): the calls the
// live_xm part makes; playback goes through android.media.MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same video view, drawn in a texture (the live and new-play pages use this one).
 */
public class PLVideoTextureView extends PLVideoView {
    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
