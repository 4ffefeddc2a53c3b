package com.ixnevex.fc.musicplayer.engine;

/**
 * classDesc:PlayerFactory's default engine. The ExoPlayer library it is named after is not served
 * to this build, so it plays through the platform MediaPlayer engine of SystemMediaPlayer.
 */
public class ExoMediaPlayer extends SystemMediaPlayer {
}
