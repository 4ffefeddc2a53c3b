/*
 * Counts audio plays. Once MusicPlayer is initialized, setListener registers a track-change
 * callback that sends a scan increment for the newly current track through IncVideoUtils. A single
 * lazily created instance keeps the application context for those requests.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;

/**
 *
 * 播放管理类
 *
 * 统计播放次数，在歌曲开始播放时请求统计接口
 */
public class AudioPlayManager {
    public static AudioPlayManager instance = null;

    private Context context;

    private AudioPlayManager(Context context){
        this.context = context.getApplicationContext();
    }
    public static AudioPlayManager getInstance(Context context){
        if (instance==null){
            synchronized (AudioPlayManager.class){
                if (instance==null){
                    instance = new AudioPlayManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置播放监听
     */
    public void setListener(){
        // Does nothing unless the player is already initialized, so it has to be called after
        // that. Music ids must be numeric, or Integer.parseInt throws.
        if (MusicPlayer.isInitialize()){
            MusicPlayer.getInstance().registerMusicChangeListener((i, i1) -> {
                Music music = MusicPlayer.getInstance().getMusic(i);
                int audioId = Integer.parseInt(music.getMusicId());
                IncVideoUtils.incVideoScan(context,audioId,"scan_num");
            });
        }
    }
}
