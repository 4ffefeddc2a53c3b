/*
 * Client-side proxy for MusicPlayService, which it starts and binds, then drives through the
 * IMusicPlayerBridge binder interface. Commands issued before the binding is ready are kept as one
 * pending Runnable, which is posted to the main thread once onServiceConnected fires. Callbacks
 * from the service arrive on binder threads. They are reposted to the main handler and then fanned
 * out to local listener lists. A local copy of the playlist is pushed to the service on connect,
 * or pulled from it when reconnecting to a service that was already running. While playing,
 * progress listeners are polled through a self-rescheduling message every UPDATE_TIME ms.
 */
package com.ixnevex.fc.musicplayer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;
import com.ixnevex.fc.musicplayer.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMusicPlayer {

    /**
     * Delay in milliseconds between two progress callbacks.
     */
    private static final long UPDATE_TIME = 1000L;

    private static final int MESSAGE_UPDATE_PROGRESS = 0x01;

    /**
     * The application context is stored instead of the caller's context, so binding and unbinding
     * do not depend on one screen's lifetime.
     */
    protected Context mContext;
    private Handler mMainHandler;

    private ServiceConnection mConnection;
    private IMusicPlayerBridge mBridge;
    /**
     * Decides the direction of the list sync in onServiceConnected. True pulls the service's list,
     * false pushes mMusicList.
     */
    private boolean mNeedSynchronizedData;
    /**
     * Set on the first settings redirect and never reset here, so requestNotification opens
     * settings at most once per instance.
     */
    private boolean mRequestNotification;

    private List<OnStatusChangeListener> mOnStatusChangeListenerList;
    private List<OnMusicChangeListener> mOnMusicChangeListenerList;
    private List<OnBufferingListener> mOnBufferingListenerList;
    private List<OnProgressListener> mOnProgressListenerList;
    private List<OnMusicClickListener> mOnMusicClickListenerList;
    private List<Music> mMusicList;
    private String mMusicListId;
    private OnInnerStopListener mOnInnerStopListener;

    /**
     * Holds only the most recent command issued while unbound. A later command replaces an earlier
     * one, so only the last runs after connecting.
     */
    private Runnable mDelayTask;

    /**
     * Runs on the main looper, so notifyProgress and the listener callbacks it triggers run on the
     * UI thread.
     */
    private Handler mProgressHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MESSAGE_UPDATE_PROGRESS) {
            notifyProgress();
        }
        return true;
    });

    /**
     * Builds every listener list and the inner binder stubs before any binding can deliver
     * callbacks. mBridge is always null here, so the check below only asks whether the service
     * process is already up.
     */
    public BaseMusicPlayer(Context context) {
        this.mOnStatusChangeListenerList = new ArrayList<>();
        this.mOnMusicChangeListenerList = new ArrayList<>();
        this.mOnBufferingListenerList = new ArrayList<>();
        this.mOnProgressListenerList = new ArrayList<>();
        this.mOnMusicClickListenerList = new ArrayList<>();
        this.mContext = context.getApplicationContext();
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.mOnInnerStopListener = new OnInnerStopListener();
        this.mOnInnerBufferingListener = new OnInnerBufferingListener();
        this.mOnInnerStatusChangeListener = new OnInnerStatusChangeListener();
        this.mOnInnerMusicChangeListener = new OnInnerMusicChangeListener();
        this.mMusicList = new ArrayList<>();
        if (isServiceRunning() && mBridge == null) {
            onCreateNeedConnect(context);
        }
    }

    protected void onCreateNeedConnect(Context context) {
        // Set before binding so that the connection adopts the running service's list instead of
        // overwriting it with the still-empty local one.
        mNeedSynchronizedData = true;
        startPlayerService(context);
    }

    private void startPostTask(Runnable runnable) {
        // If a binding is already underway, no new one is started. The task waits until
        // onServiceConnected posts it.
        if (mDelayTask != null) {
            mMainHandler.removeCallbacks(runnable);
        }
        mDelayTask = runnable;
        if (mConnection == null) {
            startPlayerService(mContext);
        }
    }

    public boolean isRunningPlayService() {
        return isServiceRunning();
    }

    public void setMusicList(List<Music> musicList) {
        setMusicList(null, musicList);
    }

    public void setMusicList(String listId, List<Music> musicList) {
        // A null or empty list is ignored and leaves the current list and id unchanged. Otherwise
        // the local list wins on the next connect, and it is pushed right away if already bound.
        if (musicList != null && !musicList.isEmpty()) {
            mMusicListId = listId;
            mNeedSynchronizedData = false;
            mMusicList.clear();
            mMusicList.addAll(musicList);
            if (mBridge != null) {
                setListInner();
            }
        }
    }

    private void setListInner() {
        if (mBridge != null && !mMusicList.isEmpty()) {
            try {
                // A RemoteException is only logged, so the service may keep its old list while the
                // local copy holds the new one.
                mBridge.setMusicList(mMusicListId, mMusicList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        if (mBridge != null) {
            playInner();
        } else {
            // Unbound: the call is deferred, and calling startPostTask starts the service if no
            // connection exists yet.
            Runnable runnable = this::playInner;
            startPostTask(runnable);
        }
    }

    private void playInner() {
        if (mBridge != null) {
            try {
                mBridge.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean requestNotification() {
        // Returns true only when notifications are disabled and settings have not been opened
        // before. In that case it opens the notification settings once.
        if (!NotificationUtils.isNotifyEnabled(mContext) && !mRequestNotification) {
            mRequestNotification = true;
            NotificationUtils.toSetting(mContext);
            return true;
        }
        return false;
    }

    public void play(int position) {

        if (mBridge != null) {
            playInner(position);
        } else {
            Runnable runnable = () -> playInner(position);
            startPostTask(runnable);
        }
    }

    private void playInner(int position) {
        if (mBridge != null) {
            try {
                mBridge.playIndex(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the internal list itself, so callers see later clear and addAll changes made by
     * setMusicList and getMusicListAsync.
     */
    public List<Music> getMusicList() {
        return mMusicList;
    }

    /**
     * Despite the name, this makes blocking binder calls on the caller's thread. It replaces the
     * local id and list with the service's, and a null or empty list from the service leaves the
     * local list empty. When unbound, the current local list is returned.
     */
    public List<Music> getMusicListAsync() {
        if (mBridge != null) {
            try {
                mMusicListId = mBridge.getMusicListId();
                List<Music> musicList = mBridge.getMusicList();
                mMusicList.clear();
                if (musicList != null && !musicList.isEmpty()) {
                    mMusicList.addAll(musicList);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mMusicList;
    }

    public Music getMusic(int position) {
        // Out-of-range positions give null rather than throwing. For example, with 3 songs,
        // positions 0 to 2 return entries while -1 or 3 return null.
        return position >= 0 && position < mMusicList.size() ? mMusicList.get(position) : null;
    }

    public int getPlayingIndex() {
        if (mBridge != null) {
            try {
                return mBridge.getPlayingIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when unbound or on a RemoteException, which cannot be told apart from the
        // first track.
        return 0;
    }

    public String getMusicListId() {
        return mMusicListId;
    }

    public int getMusicCount() {
        return mMusicList.size();
    }

    public void playNext() {

        if (mBridge != null) {
            playNextInner();
        } else {
            Runnable runnable = this::playNextInner;
            startPostTask(runnable);
        }
    }

    private void playNextInner() {
        if (mBridge != null) {
            try {
                mBridge.playNext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playPrevious() {

        if (mBridge != null) {
            playPreviousInner();
        } else {
            Runnable runnable = this::playPreviousInner;
            startPostTask(runnable);
        }
    }

    private void playPreviousInner() {
        try {
            if (mBridge != null) {
                mBridge.playPrevious();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pause() {

        if (mBridge != null) {
            pauseInner();
        } else {
            Runnable runnable = this::pauseInner;
            startPostTask(runnable);
        }
    }

    private void pauseInner() {
        try {
            if (mBridge != null) {
                mBridge.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the play commands this is not deferred, so a seek issued while unbound is dropped.
     */
    public void setSeek(int second) {

        try {
            if (mBridge != null) {
                mBridge.setSeek(second);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public long getCurrentPosition() {
        try {
            if (mBridge != null) {
                return mBridge.getCurrentPosition();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // These getters return 0 or false when unbound or when the call fails. notifyProgress
        // passes those values straight to listeners.
        return 0;
    }

    public long getDuration() {
        try {
            if (mBridge != null) {
                return mBridge.getDuration();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getBufferedPercentage() {
        try {
            if (mBridge != null) {
                return mBridge.getBufferedPercentage();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isPlaying() {
        try {
            if (mBridge != null) {
                return mBridge.isPlaying();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void startPlayerService(Context context) {
        this.mConnection = new MusicServiceConnection();
        // Starting the service as well as binding it keeps it running after unbind until
        // stopService. On API 26+ startForegroundService requires the service to call
        // startForeground shortly after it starts.
        Intent startSticky = new Intent(context, MusicPlayService.class);
        context.bindService(startSticky, mConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(startSticky);
        } else {
            context.startService(startSticky);
        }
    }

    protected void stopBindPlayService(Context context) {
        // STATE_RELEASE is posted rather than sent directly so listeners get it on the main
        // thread. Because it is not STATE_PLAYING, notifyStatus also stops the progress ticks.
        mMainHandler.post(() -> notifyStatus(OnStatusChangeListener.STATE_RELEASE));
        // Listeners are unregistered before the unbind below, while mBridge can still reach the
        // service.
        unregisterListener();
        if (mBridge != null) {
            Intent intent = new Intent(context, MusicPlayService.class);
            if (mConnection != null) {
                context.unbindService(mConnection);
            }
            context.stopService(intent);
        }
        removeMessage();
        // Clearing the connection and bridge makes the next command go through startPostTask and
        // start a fresh binding.
        this.mBridge = null;
        this.mConnection = null;
        this.mDelayTask = null;
        this.mNeedSynchronizedData = false;
    }

    public void closePlayService() {
        stopBindPlayService(mContext);
    }

    private void registerListener() {
        if (mBridge != null) {
            try {
                mBridge.registerOnStopListener(mOnInnerStopListener);
                mBridge.registerOnBufferingListener(mOnInnerBufferingListener);
                mBridge.registerOnStatusChangeListener(mOnInnerStatusChangeListener);
                mBridge.registerOnMusicChangeListener(mOnInnerMusicChangeListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterListener() {
        if (mBridge != null) {
            try {
                mBridge.unregisterOnStopListener(mOnInnerStopListener);
                mBridge.unregisterOnBufferingListener(mOnInnerBufferingListener);
                mBridge.unregisterOnStatusChangeListener(mOnInnerStatusChangeListener);
                mBridge.unregisterOnMusicChangeListener(mOnInnerMusicChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isServiceRunning() {
        ActivityManager systemService = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (systemService != null) {
            // Looks at no more than 30 running services and matches by substring of the class
            // name. Since API 26 this only lists the calling app's own services.
            List<ActivityManager.RunningServiceInfo> runningServices = systemService.getRunningServices(30);
            if (runningServices != null && !runningServices.isEmpty()) {
                for (int i = 0; i < runningServices.size(); i++) {
                    ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);
                    if (runningServiceInfo != null && runningServiceInfo.service.getClassName().contains(MusicPlayService.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lets the service tell this client to tear down its side when the service stops itself.
     */
    private class OnInnerStopListener extends IOnStopServiceListener.Stub {

        @Override
        public void onStopService() {
            // This arrives on a binder thread; the clean-up is posted to the main thread.
            mMainHandler.post(() -> stopBindPlayService(mContext));
        }

    }

    private class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBridge = IMusicPlayerBridge.Stub.asInterface(service);
            // The inner listeners are registered first, so status and track changes made by the
            // deferred task below reach local listeners.
            registerListener();
            // When reconnecting to a service that was already running and no list was set here,
            // the service's list wins.
            // Otherwise the locally set list is pushed.
            if (mNeedSynchronizedData) {
                getMusicListAsync();
            } else {
                setListInner();
            }
            mNeedSynchronizedData = false;
            if (mDelayTask != null) {
                // The deferred command is posted, not run inline, so it runs after this callback
                // returns and the list sync above has finished.
                mMainHandler.post(mDelayTask);
            }
            mDelayTask = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Raised when the service process dies. Resetting all state here means the next
            // command rebinds from scratch.
            stopBindPlayService(mContext);
        }

    }

    private void notifyStatus(int status) {
        // Only STATE_PLAYING starts the progress ticks; any other status stops them. For example,
        // PLAYING followed by PAUSE cancels the pending tick.
        if (status == OnStatusChangeListener.STATE_PLAYING) {
            sendUpdateMessage();
        } else {
            removeMessage();
        }
        for (OnStatusChangeListener listener : mOnStatusChangeListenerList) {
            listener.onStatusChange(status);
        }
    }

    private void notifyChange(int newPosition, int oldPosition) {
        for (OnMusicChangeListener listener : mOnMusicChangeListenerList) {
            listener.onMusicChange(newPosition, oldPosition);
        }
    }

    private void notifyMusicClick() {
        if (!mOnMusicClickListenerList.isEmpty()) {
            // The index comes from the service but is looked up in the local list, so music is
            // null if the two lists differ in length.
            int index = getPlayingIndex();
            Music music = getMusic(index);
            for (OnMusicClickListener listener : mOnMusicClickListenerList) {
                listener.onMusicClick(music, index);
            }
        }
    }

    private void notifyBuffing(boolean start) {
        if (start) {
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingStart();
            }
        } else {
            for (OnBufferingListener listener : mOnBufferingListenerList) {
                listener.onBufferingEnd();
            }
        }
    }

    private void notifyProgress() {
        if (!mOnProgressListenerList.isEmpty()) {
            long currentPosition = getCurrentPosition();
            long duration = getDuration();
            int bufferedPercentage = getBufferedPercentage();
            for (OnProgressListener listener : mOnProgressListenerList) {
                listener.onProgress(currentPosition, duration, bufferedPercentage);
            }
        }
        // Rescheduling itself after each callback makes this a loop that keeps ticking until no
        // progress listener remains or the bridge is gone.
        sendUpdateMessage();
    }

    private void sendUpdateMessage() {
        // Removing the pending tick first keeps at most one tick queued. Two quick listener
        // registrations still produce a single tick a second later.
        mProgressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        if (!mOnProgressListenerList.isEmpty() && mBridge != null) {
            mProgressHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, UPDATE_TIME);
        }
    }

    private void removeMessage() {
        mProgressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
    }

    public void performMusicClick() {
        notifyMusicClick();
    }

    public void registerStatusChangeListener(OnStatusChangeListener listener) {
        // Duplicates are detected with equals, and all register methods ignore an already present
        // listener.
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

    public void registerBuffingListener(OnBufferingListener listener) {
        if (!mOnBufferingListenerList.contains(listener)) {
            mOnBufferingListenerList.add(listener);
        }
    }

    public void unregisterBuffingListener(OnBufferingListener listener) {
        mOnBufferingListenerList.remove(listener);
    }

    public void registerProgressListener(OnProgressListener listener) {
        if (!mOnProgressListenerList.contains(listener)) {
            mOnProgressListenerList.add(listener);
            // Starts ticking at once if bound, even when nothing is playing.
            sendUpdateMessage();
        }
    }

    public void unregisterProgressListener(OnProgressListener listener) {
        // The pending tick is not cancelled. It fires once more, finds the list empty, and does
        // not reschedule.
        mOnProgressListenerList.remove(listener);
    }

    public void registerMusicClickListener(OnMusicClickListener listener) {
        if (!mOnMusicClickListenerList.contains(listener)) {
            mOnMusicClickListenerList.add(listener);
            sendUpdateMessage();
        }
    }

    public void unregisterMusicClickListener(OnMusicClickListener listener) {
        mOnMusicClickListenerList.remove(listener);
    }

    /**
     * The buffering, status and music-change stubs below all repost to the main handler, because
     * the service calls them on binder threads.
     */
    private class OnInnerBufferingListener extends IOnBufferingListener.Stub {

        @Override
        public void onBufferingStart() {
            mMainHandler.post(() -> notifyBuffing(true));
        }

        @Override
        public void onBufferingEnd() {
            mMainHandler.post(() -> notifyBuffing(false));
        }

    }

    private class OnInnerStatusChangeListener extends IOnStatusChangeListener.Stub {

        @Override
        public void onStatusChange(int status) {
            mMainHandler.post(() -> notifyStatus(status));
        }

    }

    private class OnInnerMusicChangeListener extends IOnMusicChangeListener.Stub {

        @Override
        public void onMusicChange(int newPosition, int oldPosition) {
            mMainHandler.post(() -> notifyChange(newPosition, oldPosition));
        }

    }

    /**
     * Created in the constructor and passed to the service in registerListener and
     * unregisterListener, so the same stub instances are always used.
     */
    private OnInnerBufferingListener mOnInnerBufferingListener;

    private OnInnerStatusChangeListener mOnInnerStatusChangeListener;

    private OnInnerMusicChangeListener mOnInnerMusicChangeListener;

    /**
     * Status values reach listeners on the main thread. STATE_RELEASE also comes from this class
     * when the binding is torn down.
     */
    public interface OnStatusChangeListener {

        int STATE_IDLE = 0; //默认
        int STATE_PLAYING = 1; //播放
        int STATE_PAUSE = 2;  //暂停
        int STATE_PREPARING = 3; //准备中
        int STATE_RELEASE = 4; //释放

        /**
         * 状态改变的回调方法
         *
         * @param status 状态
         */
        void onStatusChange(int status);

    }

    /**
     * Both indexes are positions in the service's playlist, as reported by the service, and reach
     * listeners on the main thread.
     */
    public interface OnMusicChangeListener {

        /**
         * 播放的音乐变换回调
         *
         * @param currentIndex 当前播放音乐的索引
         * @param oldIndex     上一次播放音乐的索引
         */
        void onMusicChange(int currentIndex, int oldIndex);

    }

    public interface OnBufferingListener {

        /**
         * 缓冲开始
         */
        void onBufferingStart();

        /**
         * 缓冲结束
         */
        void onBufferingEnd();

    }

    /**
     * Called on the main thread about once per UPDATE_TIME ms while ticking. All values are 0 when
     * the service cannot be reached.
     */
    public interface OnProgressListener {

        /**
         * @param currentPosition         当前播放音乐的位置
         * @param duration                当前播放音乐的时长
         * @param bufferedPercentage      当前播放的音乐流的缓冲进度百分比
         */
        void onProgress(long currentPosition, long duration, int bufferedPercentage);

    }

    /**
     * Fired only by performMusicClick. music is null when the service's playing index falls
     * outside the local list.
     */
    public interface OnMusicClickListener {

        void onMusicClick(Music music, int position);

    }

}
