/*
 * Holds the engine class to use, which defaults to ExoMediaPlayer when none is set, and builds a
 * new instance of it on each getPlayManager call.
 */
package com.ixnevex.fc.musicplayer.engine;

/**
 * classDesc:播放引擎工厂
 */

public class PlayerFactory {

    private static Class<? extends IMediaPlayer> sPlayerClazz;

    public static void setPlayer(Class<? extends IMediaPlayer> clazz) {
        sPlayerClazz = clazz;
    }

    public static IMediaPlayer getPlayManager() {
        IMediaPlayer instance = null;
        if (null == sPlayerClazz) {
            sPlayerClazz = ExoMediaPlayer.class;
        }
        try {
            // The class needs an accessible no-argument constructor. If reflection fails, the
            // stack trace is printed and null is returned.
            instance = sPlayerClazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }

}
