/*
 * Wraps an IMediaPlayer engine with a playlist, a current index and a five-value state machine,
 * and passes state, track-change and buffering events to registered listeners. init must run
 * first, because it creates the engine and registers this object as all six of the engine's
 * callbacks. play() prepares the track at mPlayIndex from idle or resumes from pause. onPrepared
 * then starts playback, and onCompletion or a failed start moves forward through autoNext. Every
 * state change goes through changeState so that status listeners see it.
 */
package com.ixnevex.fc.musicplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.engine.IMediaPlayer;
import com.ixnevex.fc.musicplayer.engine.PlayerFactory;
import com.ixnevex.fc.musicplayer.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * classDesc:封装播放逻辑和一些播放的业务逻辑
 */

public class PlayController implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Values passed to onStatusChange. mState only ever holds one of these, because only the
     * constructor and changeState write it.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_PLAYING = 1;

    public static final int STATE_PAUSE = 2;

    public static final int STATE_PREPARING = 3;

    public static final int STATE_RELEASE = 4;


    private static final boolean LOG_ENABLE = true;

    /**
     * Application context from init, used for the network check before each track is prepared.
     */
    private Context mContext;

    private static final String TAG = PlayController.class.getName();
    // 播放状态
    private int mState;
    // 播放状态改变的监听器
    private List<OnStatusChangeListener> mOnStatusChangeListenerList;
    // 当前播放歌曲改变的监听器
    private List<OnMusicChangeListener> mOnMusicChangeListenerList;

    /**
     * Notified from onInfo when the engine reports that buffering starts or ends.
     */
    private List<OnBufferingListener> mOnBufferingListenerList;

    private String mMusicListId;

    // 当前播放的歌曲列表
    private CopyOnWriteArrayList<Music> mMusicList;
    // 当前播放音乐索引
    private int mPlayIndex;
    // 上一首播放音乐索引
    private int mLastPlayIndex;
    // 底层播放引擎
    private IMediaPlayer mPlayer;

    /**
     * Last percent from onBufferingUpdate. onPrepared sets it back to 0 for each new track.
     */
    private int mBufferedPercentage;

    public PlayController() {
        mState = STATE_IDLE;
        mMusicList = new CopyOnWriteArrayList<>();
        mOnStatusChangeListenerList = new ArrayList<>();
        mOnMusicChangeListenerList = new ArrayList<>();
        mOnBufferingListenerList = new ArrayList<>();
        // -1 means no track has been prepared yet, so the first playReal always reports a change
        // with oldIndex -1.
        mLastPlayIndex = -1;
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        initPlayer(context);
    }

    /**
     * 设置当前播放歌曲列表
     *
     * @param listId listId 列表标识
     * @param list 列表歌曲
     */
    public void setMusicList(String listId, List<Music> list) {
        this.mMusicListId = listId;
        this.mPlayIndex = 0;
        this.mLastPlayIndex = -1;
        // Reset runs before the list is replaced, so the old track stops and the state is IDLE.
        // The next play() then prepares index 0 of the new list.
        reset();
        mMusicList.clear();
        // The caller's elements are copied in, so later changes to the caller's list do not alter
        // the playlist.
        mMusicList.addAll(list);
    }

    public String getMusicListId() {
        return mMusicListId;
    }

    public List<Music> getMusicList() {
        // Returns the live internal list, not a copy.
        return mMusicList;
    }

    public Music getMusic(int index) {
        // Returns null for any out-of-range index, including any index on an empty list.
        return index >= 0 && index < mMusicList.size() ? mMusicList.get(index) : null;
    }

    public int getMusicCount() {
        return mMusicList.size();
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    /**
     * 获取当前播放音乐
     *
     * @return MusicItem对象
     */
    public Music getCurrent() {
        return getMusic(mPlayIndex);
    }



    /**
     * 根据当前索引播放音乐
     */
    public void play() {
        if (!mMusicList.isEmpty()) {
            // Only IDLE prepares a track and only PAUSE resumes. PREPARING, PLAYING and RELEASE
            // leave the call without effect.
            switch (mState) {
                case STATE_IDLE:
                    boolean play = playNeedIndex(mContext);
                    if (!play) {
                        // 如果播放不成功,则自动播放下一首歌曲
                        autoNext();
                    }
                    break;
                case STATE_PAUSE:
                    start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 根据指定索引播放音乐
     *
     * @param index 音乐索引
     */
    public void playIndex(int index) {
        if (index >= 0 && index < mMusicList.size()) {
            // 如果不是同一首歌曲
            if (index != mPlayIndex) {
                // 重置底层播放器
                reset();
                mPlayIndex = index;
            }
            play();
        } else {
            Log.e(TAG, "播放位置不合法");
        }
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        // Wraps to 0 from the last index. On an empty list, size - 1 is -1, so playIndex(0) runs
        // and only logs an error.
        if (mPlayIndex >= mMusicList.size() - 1) {
            playIndex(0);
        } else {
            // autoNext moves one step forward without a reset. For example, index 2 of 5 prepares
            // index 3, and unplayable tracks after it are skipped.
            autoNext();
        }
    }

    /**
     * 播放上一首
     */
    public void playPrevious() {
        if (mPlayIndex <= 0) {
            // Wraps to the last track. For example, with 5 tracks, index 0 goes to index 4.
            playIndex(mMusicList.size() - 1);
        } else {
            playIndex(mPlayIndex - 1);
        }
    }

    /**
     * 暂停播放器
     */
    public void pause() {
        // Pausing while PREPARING works because onPrepared does not start playback when the state
        // is PAUSE.
        if (mState == STATE_PLAYING || mState == STATE_PREPARING) {
            changeState(STATE_PAUSE);
            mPlayer.pause();
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        // The state changes before the engine resets, so listeners see IDLE first.
        changeState(STATE_IDLE);
        mPlayer.reset();
    }

    /**
     * 设置播放器进度
     *
     * @param seek 进度条进度
     */
    public void setSeek(int seek) {
        mPlayer.seekTo(seek);
    }

    /**
     * 获取当前播放进度
     *
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * 获取当前音乐总时间
     *
     * @return 总音乐时间
     */
    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    /**
     * 判断播放器是否正在播放
     *
     * @return true为正则播放，false为非正在播放
     */
    public boolean isPlaying() {
        // A track that is still preparing counts as playing.
        return mState == STATE_PLAYING || mState == STATE_PREPARING;
    }

    /**
     * 释放播放器
     */
    public void destroy() {
        // Listeners get STATE_RELEASE before the lists are cleared, so it is the last status they
        // receive.
        changeState(STATE_RELEASE);
        mPlayer.release();
        mOnStatusChangeListenerList.clear();
        mOnMusicChangeListenerList.clear();
        mOnBufferingListenerList.clear();
    }

    /********************************************************************************/

    private IMediaPlayer getPlayer() {
        // Each call produces a new engine instance from the factory.
        return PlayerFactory.getPlayManager();
    }

    /**
     * Listeners are notified even when the new state equals the old one.
     */
    private void changeState(int state) {
        mState = state;
        for (OnStatusChangeListener onStatusChangeListener : mOnStatusChangeListenerList) {
            onStatusChangeListener.onStatusChange(state);
        }
    }

    // 初始化底层播放引擎
    private void initPlayer(Context context) {
        // The engine is initialised before its callbacks are set, and every callback is routed
        // back to this object.
        mPlayer = getPlayer();
        mPlayer.init(context);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    private boolean available(Music music) {
        return music != null && !TextUtils.isEmpty(music.getUrl());
    }

    /**
     * Returns false when the track has no URL, when there is no network (the player is then reset
     * to IDLE), or when playReal fails. Each caller then skips forward.
     */
    private boolean playNeedIndex(Context context) {
        boolean play = false;
        Music music = getMusic(mPlayIndex);
        if (available(music)) {
            String url = music.getUrl();
            if (!NetworkUtils.isConnected(context)) {
                Log.e(TAG, "没有网络!!!!!");
                reset();
            } else {
                play = playReal(url, mPlayIndex);
            }
        }
        return play;
    }

    // 播放音频
    private boolean playReal(String path, int index) {
        boolean success = false;
        try {
            // A change is reported only when the index differs. For example, moving from track 2
            // to track 3 calls onMusicChange(3, 2), while re-preparing the same index reports
            // nothing.
            if (mLastPlayIndex != index) {
                notifyChange(index, mLastPlayIndex);
            }
            mLastPlayIndex = index;
            // The engine is reset before each new source. The order is setDataSource, then
            // prepareAsync, then the PREPARING state, which is set only if both calls succeed.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            changeState(STATE_PREPARING);
            // true means preparation has started, not that the track will play. Errors that occur
            // later arrive through onError.
            success = true;
        } catch (Exception e) {
            // 则将播放器重置，则播放错误
            reset();
        }
        return success;
    }

    // 通知当前播放歌曲改变
    private void notifyChange(int newIndex, int oldIndex) {
        for (OnMusicChangeListener onMusicChangeListener : mOnMusicChangeListenerList) {
            onMusicChangeListener.onMusicChange(newIndex, oldIndex);
        }
    }

    // 通知bufferingStart与End
    private void notifyBuffing(boolean start){
        if (start){
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingStart();
            }
        }else {
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingEnd();
            }
        }
    }

    // 自动播放下一首.
    private void autoNext() {
        // Recursive: each failed track advances one more step. For example, with 5 tracks at index
        // 3 and track 4 lacking a URL, the index reaches 5. The player is then reset and left at
        // index 0 without playing.
        mPlayIndex++;
        if (mPlayIndex >= mMusicList.size()) {
            reset();
            mPlayIndex = 0;
        } else {
            boolean success = playNeedIndex(mContext);
            if (!success) {
                autoNext();
            }
        }
    }

    private void start() {
        // The state is set before the engine starts, so listeners see PLAYING even if start
        // throws.
        changeState(STATE_PLAYING);
        mPlayer.start();
    }

    /********************************************************************************/


    private void updateBuffering(int percent) {
        mBufferedPercentage = percent;
    }



    private void setError(int arg1, int arg2) {
        Log.e(TAG, "error(" + arg1 + "," + arg2 + ")");
    }

    //主要回调IMediaPlayer接口中的已实现方法
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as preparation ends, unless the track was paused while it was
        // preparing. The buffered percentage restarts at 0 for the new track.
        mBufferedPercentage = 0;
        // The user paused during preparation, so the track stays prepared but silent until play()
        // resumes it.
        if (mState == STATE_PAUSE) {
            return;
        }
        changeState(STATE_PLAYING);
        mPlayer.start();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // At the end of the last track, autoNext resets and stops at index 0 instead of looping.
        autoNext();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        updateBuffering(percent);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        setError(what, extra);
        // false is handed back to the engine as the result of its error callback.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "info(" + what + "," + extra + ")");
        // 701: 开始缓冲, 702: 缓冲结束
        if (what == 701) {
            notifyBuffing(true);
        }else if(what == 702){
            notifyBuffing(false);
        }
        return false;
    }

    public void registerStatusChangeListener(OnStatusChangeListener listener) {
        // Duplicates are detected with contains, so one listener is never added twice.
        if (!mOnStatusChangeListenerList.contains(listener)) {
            mOnStatusChangeListenerList.add(listener);
        }
    }

    public void unregisterStatusChangeListener(OnStatusChangeListener listener) {
        mOnStatusChangeListenerList.remove(listener);
    }

    public void registerMusicChangeListener(OnMusicChangeListener listener) {
        if (!mOnMusicChangeListenerList.contains(listener)) {
            mOnMusicChangeListenerList.add(listener);
        }
    }

    public void unregisterMusicChangeListener(OnMusicChangeListener listener) {
        mOnMusicChangeListenerList.remove(listener);
    }

    public void registerBuffingListener(OnBufferingListener listener){
        if (!mOnBufferingListenerList.contains(listener)){
            mOnBufferingListenerList.add(listener);
        }
    }

    public void unregisterBuffingListener(OnBufferingListener listener){
        mOnBufferingListenerList.remove(listener);
    }

    // 状态和音乐改变的监听器
    public interface OnStatusChangeListener {
        void onStatusChange(int state);
    }

    public interface OnMusicChangeListener {
        /**
         * oldIndex is -1 for the first track after init or setMusicList.
         */
        void onMusicChange(int newIndex, int oldIndex);
    }

    public interface OnBufferingListener{
        void onBufferingStart();
        void onBufferingEnd();
    }

}
