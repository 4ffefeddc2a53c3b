/*
 * Runs music playback in a bound service that wraps a PlayController and keeps a foreground
 * notification with play, pause, previous, next and close buttons. Controller callbacks for
 * status, buffering and track changes are relayed to remote clients held in RemoteCallbackLists,
 * and status changes also rebuild the notification. Notification buttons send package-scoped
 * broadcasts that ClickActionReceiver turns into controller calls. Audio focus loss pauses
 * playback, and focus regained after a transient loss resumes it. In onCreate, initReceiver must
 * run before createNotification, because setListeners reads the action strings that initReceiver
 * prefixes with the package name.
 */
package com.ixnevex.fc.musicplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.focus.AudioFocusHelper;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;

import java.util.List;

public class MusicPlayService extends Service
        implements PlayController.OnStatusChangeListener, PlayController.OnBufferingListener, PlayController.OnMusicChangeListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Set to null in onDestroy, so the binder and receiver methods that use it check for null
     * first.
     */
    private PlayController mPlayController;

    private Handler mMainHandler;
    private NotificationManager mManager;//用于管理播放条
    private BridgeImp mBinder;
    /**
     * Built once by the first createNotification and reused by every later call, so the button
     * PendingIntents are attached only once.
     */
    private RemoteViews mSimpleContentView, mExpandedView;
    /**
     * Kept so onDestroy can clear any image load still in flight; each loadImage call replaces
     * both.
     */
    private NotificationTarget mBigTarget, mSmallTarget;

    private static final String CHANNEL_ID = "music_channel";
    private static final String CHANNEL_NAME = "播放控制";
    private static final String GROUP_ID = "music_group";
    private static final String GROUP_NAME = "播放组";


    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private ClickActionReceiver mClickActionReceiver;//点击接收器
    //要发送的intent
    private String mActionPlay = ".play";//播放
    /**
     * Each suffix, including mActionPlay above, becomes the package name plus the suffix (for
     * example the package name followed by ".pause") once initReceiver runs; both the intent
     * filter and the PendingIntents use these full strings.
     */
    private String mActionPause = ".pause";//暂停
    private String mActionPrevious = ".previous";//上一首
    private String mActionNext = ".next";//下一首
    private String mActionClose = ".close";//关闭

    /**
     * RemoteCallbackList drops a client's callback when its process dies, so no entry outlives its
     * client.
     */
    private RemoteCallbackList<IOnStopServiceListener> mStopListenerList;
    private RemoteCallbackList<IOnStatusChangeListener> mStatusChangeListenerList;
    private RemoteCallbackList<IOnBufferingListener> mBufferingListenerList;
    private RemoteCallbackList<IOnMusicChangeListener> mMusicChangeListenerList;

    private AudioFocusHelper mAudioFocusHelper;

    /**
     * The lists are built in the constructor so they already exist when the first client binds.
     */
    public MusicPlayService() {
        mStopListenerList = new RemoteCallbackList<>();
        mStatusChangeListenerList = new RemoteCallbackList<>();
        mBufferingListenerList = new RemoteCallbackList<>();
        mMusicChangeListenerList = new RemoteCallbackList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        mMainHandler = new Handler(getMainLooper());

        // Must come before createNotification, which builds PendingIntents from the prefixed
        // action strings.
        initReceiver();
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mPlayController = new PlayController();
        mPlayController.init(getApplicationContext());
        // The service registers itself for all three controller events, so onStatusChange,
        // onMusicChange and the buffering methods run from the controller.
        mPlayController.registerStatusChangeListener(this);
        mPlayController.registerMusicChangeListener(this);
        mPlayController.registerBuffingListener(this);

        // Calls startForeground, so the service shows its notification from creation, even before
        // any music list is set.
        createNotification();
    }

    private void initReceiver() {
        String packName = getPackageName();
        mClickActionReceiver = new ClickActionReceiver();
        // Safe only because onCreate runs once per instance; a second call would prefix the
        // package name twice.
        mActionPlay = packName + mActionPlay;
        mActionPause = packName + mActionPause;
        mActionPrevious = packName + mActionPrevious;
        mActionNext = packName + mActionNext;
        mActionClose = packName + mActionClose;

        IntentFilter intent = new IntentFilter();
        intent.addAction(mActionPlay);
        intent.addAction(mActionPause);
        intent.addAction(mActionPrevious);
        intent.addAction(mActionNext);
        intent.addAction(mActionClose);
        // Registered at runtime for as long as the service lives, so the buttons only work while
        // it is running.
        registerReceiver(mClickActionReceiver, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Lazily created; every bind gets the same binder instance.
        if (mBinder == null) {
            mBinder = new BridgeImp();
        }
        return mBinder;
    }


    @Override
    public void onDestroy() {
        mAudioFocusHelper.abandon();
        // Drops any queued loadImage runnable so no Glide target is created after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mBigTarget != null) {
            Glide.with(this).clear(mBigTarget);
        }
        if (mSmallTarget != null) {
            Glide.with(this).clear(mSmallTarget);
        }
        // Removes the player notification, using the same id that startForeground posted.
        mManager.cancel(MUSIC_NOTIFY_PLAYER_ID);
        if (mClickActionReceiver != null) {
            unregisterReceiver(mClickActionReceiver);
        }
        if (mPlayController != null) {
            // Cleared after destroy so later receiver or binder calls see null and do nothing.
            mPlayController.destroy();
            mPlayController = null;
        }
        super.onDestroy();
    }


    /**
     * Called only on API 26 and above. Low importance keeps the notification silent, and public
     * visibility shows it on the lock screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannelGroup group = new NotificationChannelGroup(GROUP_ID, GROUP_NAME);
        mManager.createNotificationChannelGroup(group);

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        channel.setGroup(GROUP_ID);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mManager.createNotificationChannel(channel);
    }

    /**
     * 创建Notify  生成Builder对象并配置
     */
    private void createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The null checks let repeated calls reuse the views and only refresh their contents
        // below.
        if (mSimpleContentView == null) {
            mSimpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.music_notify_player_small);
            setListeners(mSimpleContentView);
        }

        if (mExpandedView == null) {
            mExpandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.music_notify_player_big);
            setListeners(mExpandedView);
        }

        // Treated as paused when there is no controller or it is not playing.
        boolean isPaused = !(mPlayController != null && mPlayController.isPlaying());

        Music music = null;
        if (mPlayController != null) {
            music = mPlayController.getCurrent();
        }
        // With no current track, the title and summary are empty and the thumbnail URL passed to
        // loadImage is empty.
        String summary = "";
        String title = "";
        String thumbNail = "";
        if (music != null) {
            summary = music.getSummary();
            title = music.getTitle();
            thumbNail = music.getThumbnail();
        }

        //小播放器
        mSimpleContentView.setViewVisibility(R.id.player_progress_bar, View.GONE);
        mSimpleContentView.setViewVisibility(R.id.player_next, View.VISIBLE);
        mSimpleContentView.setViewVisibility(R.id.player_previous, View.VISIBLE);
        // Exactly one of pause or play is shown: while playing, isPaused is false, so pause is
        // VISIBLE and play is GONE, and the user gets the button that toggles the state.
        mSimpleContentView.setViewVisibility(R.id.player_pause, isPaused ? View.GONE : View.VISIBLE);
        mSimpleContentView.setViewVisibility(R.id.player_play, isPaused ? View.VISIBLE : View.GONE);
        mSimpleContentView.setTextViewText(R.id.player_song_name, title);
        mSimpleContentView.setTextViewText(R.id.player_author_name, summary);
        //大播放器
        mExpandedView.setViewVisibility(R.id.player_next, View.VISIBLE);
        mExpandedView.setViewVisibility(R.id.player_previous, View.VISIBLE);
        mExpandedView.setViewVisibility(R.id.player_progress_bar, View.GONE);
        mExpandedView.setViewVisibility(R.id.player_pause, isPaused ? View.GONE : View.VISIBLE);
        mExpandedView.setViewVisibility(R.id.player_play, isPaused ? View.VISIBLE : View.GONE);
        mExpandedView.setTextViewText(R.id.player_song_name, title);
        mExpandedView.setTextViewText(R.id.player_author_name, summary);

        // A new Notification is built on every call, but it reuses the same RemoteViews objects
        // updated above.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)//this就是context
                .setContentTitle(title)
                .setCustomBigContentView(mExpandedView)
                .setContent(mSimpleContentView)
                .setSmallIcon(R.mipmap.music_ic_player)//设置通知小ICON(这里需要透明底的图片)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();
        // FLAG_NO_CLEAR keeps a swipe or clear-all from dismissing the player.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The image load is posted to the main handler, so it runs after startForeground below;
        // each NotificationTarget then re-posts the notification under the same id with the bitmap
        // filled in.
        loadImage(thumbNail, notification);
        // Reusing one id replaces the existing notification rather than adding another.
        startForeground(MUSIC_NOTIFY_PLAYER_ID, notification);

    }

    private static final int MUSIC_NOTIFY_PLAYER_ID = 11;

    /**
     * All five PendingIntents share request code 0 but carry different actions, so the system
     * keeps them apart; FLAG_UPDATE_CURRENT refreshes any existing one, and setPackage limits
     * delivery to this app.
     */
    public void setListeners(RemoteViews view) {
        try {
            PendingIntent previous = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPrevious).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_previous, previous);

            previous = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionClose).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_close, previous);

            previous = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPause).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_pause, previous);

            previous = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionNext).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_next, previous);

            previous = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(mActionPlay).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_play, previous);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Two targets are needed because the small and expanded layouts are separate RemoteViews, each
     * holding its own album-art view.
     */
    private void loadImage(String picUrl, Notification notification) {
        mMainHandler.post(() -> {
            NotificationTarget bigTarget = new NotificationTarget(
                    this,
                    R.id.player_album_art,
                    mExpandedView,
                    notification,
                    MUSIC_NOTIFY_PLAYER_ID);

            NotificationTarget smallTarget = new NotificationTarget(
                    this,
                    R.id.player_album_art,
                    mSimpleContentView,
                    notification,
                    MUSIC_NOTIFY_PLAYER_ID);
            mBigTarget = bigTarget;
            mSmallTarget = smallTarget;

            Glide.with(this)
                    .asBitmap()
                    .load(picUrl)
                    .into(bigTarget);
            Glide.with(this)
                    .asBitmap()
                    .load(picUrl)
                    .into(smallTarget);
        });
    }


    /**
     * 播放回调
     */
    @Override
    public void onStatusChange(int status) {
        // 状态 4 不刷新通知栏
        if (status != 4) {
            // Every status other than 4 rebuilds the notification so the play and pause buttons
            // match the controller; status 4 is still passed on to clients below.
            createNotification();
        }
        // beginBroadcast must be paired with finishBroadcast. The per-listener catch keeps one
        // failing client from skipping the others or skipping finishBroadcast.
        int size = mStatusChangeListenerList.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IOnStatusChangeListener listener = mStatusChangeListenerList.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onStatusChange(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mStatusChangeListenerList.finishBroadcast();
    }

    @Override
    public void onBufferingStart() {
        // Same relay pattern as onStatusChange, but it does not touch the notification.
        int size = mBufferingListenerList.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IOnBufferingListener listener = mBufferingListenerList.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onBufferingStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mBufferingListenerList.finishBroadcast();

    }

    @Override
    public void onBufferingEnd() {
        int size = mBufferingListenerList.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IOnBufferingListener listener = mBufferingListenerList.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onBufferingEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mBufferingListenerList.finishBroadcast();
    }


    @Override
    public void onMusicChange(int newPosition, int oldPosition) {
        // Passes both positions on unchanged and leaves the notification alone.
        int size = mMusicChangeListenerList.beginBroadcast();
        for (int i = 0; i < size; i++) {
            IOnMusicChangeListener listener = mMusicChangeListenerList.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onMusicChange(newPosition, oldPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mMusicChangeListenerList.finishBroadcast();
    }

    /**
     * Starts at 0, so a GAIN before any loss does not resume playback.
     */
    private int mLastFocusStatus;

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("info", "=====焦点问题===" + focusChange);
        switch (focusChange) {
            // Resumes only after a transient loss: LOSS_TRANSIENT then GAIN calls playInner, while
            // LOSS then GAIN leaves playback paused.
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点, 若之前是暂时失去焦点则恢复播放
                if (mLastFocusStatus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    playInner();
                }
                break;
            // Falls through to the transient case, so both kinds of loss pause. The controller is
            // paused directly instead of through pauseInner, which keeps the focus request, and
            // with it the later GAIN callback, in place.
            case AudioManager.AUDIOFOCUS_LOSS:
                // 失去焦点了, 因此暂停播放
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 暂时失去焦点的情况, 暂停播放并等待重新获得音频焦点. 可以通过监听AUDIOFOCUS_GAIN知道什么时候重新获得焦点
                if (mPlayController != null) {
                    mPlayController.pause();
                }
                break;
            default:
                break;
        }
        // Recorded after handling so the next GAIN can see which kind of loss came before it.
        mLastFocusStatus = focusChange;
    }


    /**
     * Remote interface for bound clients. Queries return null, 0 or -1 when the controller is
     * gone, and commands then do nothing.
     */
    private class BridgeImp extends IMusicPlayerBridge.Stub {
        @Override
        public void setMusicList(String listId, List<Music> musics) {
            // A null or empty list is ignored and the current list and notification stay
            // unchanged.
            if (mPlayController != null && musics != null && !musics.isEmpty()) {
                mPlayController.setMusicList(listId, musics);
                createNotification();
            }
        }

        @Override
        public List<Music> getMusicList() {
            return mPlayController != null ? mPlayController.getMusicList() : null;
        }

        @Override
        public Music getMusic(int index) {
            return mPlayController != null ? mPlayController.getMusic(index) : null;
        }

        @Override
        public String getMusicListId() {
            return mPlayController != null ? mPlayController.getMusicListId() : null;
        }

        @Override
        public int getPlayingIndex() {
            return mPlayController != null ? mPlayController.getPlayIndex() : 0;
        }

        @Override
        public int getMusicCount() {
            // -1 here means no controller, which differs from 0 for an empty list.
            return mPlayController != null ? mPlayController.getMusicCount() : -1;
        }

        @Override
        public void play() {
            // Goes through playInner so audio focus is requested before playback starts.
            playInner();
        }

        @Override
        public void playIndex(int index) {
            if (mPlayController != null) {
                mPlayController.playIndex(index);
            }
        }

        @Override
        public void playNext() {
            if (mPlayController != null) {
                mPlayController.playNext();
            }
        }


        @Override
        public void playPrevious() {
            if (mPlayController != null) {
                mPlayController.playPrevious();
            }
        }

        @Override
        public void pause() {
            if (mPlayController != null) {
                // Uses pauseInner, which also abandons audio focus, unlike a pause caused by focus
                // loss.
                pauseInner();
            }
        }

        @Override
        public void reset() {
            if (mPlayController != null) {
                mPlayController.reset();
            }

        }

        @Override
        public void setSeek(int progress) {
            if (mPlayController != null) {
                mPlayController.setSeek(progress);
            }
        }

        @Override
        public long getCurrentPosition() {
            return mPlayController != null ? mPlayController.getCurrentPosition() : -1;
        }

        @Override
        public long getDuration() {
            return mPlayController != null ? mPlayController.getDuration() : -1;
        }


        @Override
        public int getBufferedPercentage() {
            return mPlayController != null ? mPlayController.getBufferedPercentage() : -1;
        }

        @Override
        public boolean isPlaying() {
            return mPlayController != null ? mPlayController.isPlaying() : false;
        }


        @Override
        public void registerOnStopListener(IOnStopServiceListener listener) {
            // Registration works even after the controller is destroyed, because the lists are
            // owned by the service.
            mStopListenerList.register(listener);
        }

        @Override
        public void unregisterOnStopListener(IOnStopServiceListener listener) {
            mStopListenerList.unregister(listener);
        }

        @Override
        public void registerOnMusicChangeListener(IOnMusicChangeListener listener) {
            mMusicChangeListenerList.register(listener);
        }

        @Override
        public void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) {
            mMusicChangeListenerList.unregister(listener);
        }

        @Override
        public void registerOnBufferingListener(IOnBufferingListener listener) {
            mBufferingListenerList.register(listener);
        }

        @Override
        public void unregisterOnBufferingListener(IOnBufferingListener listener) {
            mBufferingListenerList.unregister(listener);
        }

        @Override
        public void registerOnStatusChangeListener(IOnStatusChangeListener listener) {
            mStatusChangeListenerList.register(listener);
        }

        @Override
        public void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) {
            mStatusChangeListenerList.unregister(listener);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Focus is requested with this service as listener, so later focus changes reach
     * onAudioFocusChange.
     */
    private void playInner() {
        if (mPlayController != null) {
            mAudioFocusHelper.request(this);
            mPlayController.play();
        }

    }

    /**
     * Abandoning focus here means no GAIN callback will restart playback after a user pause.
     */
    private void pauseInner() {
        if (mPlayController != null) {
            mPlayController.pause();
        }
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandon();
        }
    }

    /**
     * 监听主动点击上下首等播放控制
     */

    private class ClickActionReceiver extends BroadcastReceiver {

        /**
         * Returns early when the controller is destroyed or the intent has no action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (mPlayController == null || TextUtils.isEmpty(action)) {
                return;
            }

            // Compares against the prefixed action strings set in initReceiver.
            if (TextUtils.equals(action, mActionPlay)) {
                playInner();
            } else if (TextUtils.equals(action, mActionPause)) {
                pauseInner();
            } else if (TextUtils.equals(action, mActionPrevious)) {
                mPlayController.playPrevious();
            } else if (TextUtils.equals(action, mActionNext)) {
                mPlayController.playNext();
            } else if (TextUtils.equals(action, mActionClose)) {
                // With no stop listeners registered, the service stops itself; otherwise each
                // registered client is asked to stop it instead.
                int size = mStopListenerList.beginBroadcast();
                if (size <= 0) {
                    stopSelf();
                } else {
                    for (int i = 0; i < size; i++) {
                        IOnStopServiceListener stopServiceListener = mStopListenerList.getBroadcastItem(i);
                        if (stopServiceListener != null) {
                            try {
                                stopServiceListener.onStopService();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs on both branches, closing the beginBroadcast opened above.
                mStopListenerList.finishBroadcast();

            }
        }
    }


}
