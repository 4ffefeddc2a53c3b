// Stands in for PLDroidPlayer (com.pili.pldroid.player, not served by the registry): the calls the
// live_xm part makes; playback goes through android.media.MediaPlayer.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Player options by name ("timeout" in ms, "live-streaming", "start-position", "cache-dir" ...).
 */
public class AVOptions {
    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = options.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
