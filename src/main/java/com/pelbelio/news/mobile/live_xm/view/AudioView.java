/*
 * A FrameLayout audio card that plays one VideoItem and mirrors playback state in its controls.
 * play starts playback through VideoUtils under a fresh tracking UUID and registers
 * onStateChangeListener with AudioPlayManger. From then on, that listener's callbacks drive
 * mCurrentState, control visibility, the spinning album cover and the progress text. The seek bar
 * works in percent of AudioPlayManger's duration, and seeking is applied only when the drag ends.
 * Tapping the thumbnail toggles the controls, which auto-hide after 2.5 seconds through a Timer
 * shared by all instances. setParam must run before any play request.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.AudioPlayManger;
import com.pelbelio.news.mobile.live_xm.audio.player.OnStateChangeListener;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = AudioView.class.getName();
    /**
     * Only mCurrentState uses these values. The thumbnail click checks for STATE_NORMAL to decide
     * between starting playback and toggling the controls.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_AUTO_COMPLETE = 6;
    private static final int STATE_ERROR = 7;

    public ImageView startButton, thumb, startIb;
    public SeekBar progressBar;
    public TextView totalTimeTextView, currentTimeTextView;
    private TextView tvCount;
    private TextView tvTimeLong;
    public ViewGroup topContainer, bottomContainer;

    private LinearLayout llCountTime;

    public ProgressBar loadingProgressBar;
    public TextView replayTextView;
    public ProgressBar bottomProgressBar;

    public int positionInList = -1;

    protected DismissControlViewTimerTask mDismissControlViewTimerTask;

    /**
     * Static, so it is shared by every AudioView. Starting or cancelling the timer in one view
     * also drops any pending hide in another.
     */
    protected static Timer DISMISS_CONTROL_VIEW_TIMER;

    /**
     * True while the user drags the seek bar. During that time, progress callbacks do not
     * overwrite the bar or time text.
     */
    private boolean isTrackingTouch;

    protected VideoItem mParam;
    public CheckBox cbStar;
    private boolean needShowTop;
    /**
     * Null until the first play. Each play replaces it, and the previous value is used to stop the
     * earlier session.
     */
    private String mUUId;
    private boolean mIsHideCountTime = false;
    public AlbumCoverView _albumCoverView;
    private AudioPlayListener audioPlayListener;
    private int mCurrentState = STATE_NORMAL;
    protected ShareListener listener;

    public interface ShareListener {
        void onStar();
    }

    public LinearLayout mRetryLayout;


    public AudioView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Overriding this swaps the layout. Any replacement layout must still contain every id that
     * init looks up, or init fails on a null view.
     */
    public int getLayoutId() {
        return R.layout.layout_audio_standard;
    }

    private void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(this);
        progressBar = findViewById(R.id.bottom_seek_progress);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer = findViewById(R.id.layout_bottom);
        startIb = findViewById(R.id.controller_stop_play);
        startIb.setOnClickListener(this);
        cbStar = findViewById(R.id.cb_star);
        cbStar.setOnClickListener(this);
        thumb = findViewById(R.id.thumb);
        thumb.setOnClickListener(this);
        View backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
        currentTimeTextView = findViewById(R.id.current);
        totalTimeTextView = findViewById(R.id.total);
        topContainer = findViewById(R.id.layout_top);
        llCountTime = findViewById(R.id.ll_counts_time);
        tvCount = findViewById(R.id.tv_counts);
        tvTimeLong = findViewById(R.id.tv_time_long);
        _albumCoverView = findViewById(R.id.album);
        replayTextView = findViewById(R.id.replay_text);
        loadingProgressBar = findViewById(R.id.loading);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        mRetryLayout = findViewById(R.id.retry_layout);
    }

    /**
     * 设置数据
     *
     * @param mParam
     */
    public void setParam(VideoItem mParam) {
        this.mParam = mParam;
    }

    /**
     * 点击和听播放量
     *
     * @param count
     * @param time
     */
    public void setTimeCount(String count, String time) {
        // Counts above four digits are shown in units of 万, keeping one truncated decimal.
        // "123456" becomes "12.3万次", and "9999" becomes "9999次". count must be non-null.
        if (count.length() > 4) {
            String countstr = count.substring(0, count.length() - 4) + "." +
                    count.substring(count.length() - 4, count.length() - 3) + "万次";
            tvCount.setText(countstr);
        } else {
            tvCount.setText(count + "次");
        }

        tvTimeLong.setText(time);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.start) {
            //点击播放时，如果原来的视频没有播放完毕，则停止播放原来的视频
            play();
        } else if (id == R.id.thumb) {
            // In the normal state the thumbnail starts playback. In any other state it hides the
            // controls if they are visible, or shows them and schedules the auto-hide.
            if (STATE_NORMAL == mCurrentState) {
                play();
            } else if (bottomContainer.getVisibility() == View.VISIBLE) {
                cancelDismissControlViewTimer();
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            } else {
                // The top bar only reappears here if setNeedShowTop(true) was called.
                setAllControlsVisiblity(needShowTop ? View.VISIBLE : View.INVISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                startDismissControlViewTimer();
            }

        } else if (id == R.id.controller_stop_play) {//播放暂停
            play();
            //收藏
        }else if(v.getId()==R.id.cb_star){
            // Forwarded only when both an item and a listener are set.
            if (mParam != null && listener != null){
                listener.onStar();
            }
        }else if(id==R.id.back){
            // Closes the hosting screen only when the context is an Activity.
            if (getContext()instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏播放量和时长
     * @param mIsHideCountTime
     */
    public void hideTimeCount(boolean mIsHideCountTime) {
        // Takes effect at the next normal or playing callback, not immediately.
        this.mIsHideCountTime = mIsHideCountTime;
    }
    /**
     * Shows the top bar right away whatever the flag is. The flag only affects later thumbnail
     * toggles.
     */
    public void setNeedShowTop(boolean needShowTop) {
        this.needShowTop = needShowTop;
        topContainer.setVisibility(View.VISIBLE);
    }
    private void play(){
        // Returns without playing when the item's is_login flag is 1 and CommonUtils.toLogin
        // returns null.
        if(mParam != null && mParam.getIs_login() == 1 && CommonUtils.toLogin(getContext()) == null) {
            return;
        }
        if (mUUId != null) {
            // 已有播放记录时，先停止原来的音频
            VideoUtils.stopVideo(mParam.getVideo_id(),"音频",mUUId);
        }
        // Each play gets its own UUID, so the stop call above and this play call are reported as
        // separate sessions.
        mUUId = TrackUtils.createUUID();
        // The listener is registered before playback starts, so the first state callbacks reach
        // this view.
        AudioPlayManger.updateStateChangeListener(onStateChangeListener);
        VideoUtils.playVideo(mParam.getVideo_id(),"音频",mUUId);
        if (audioPlayListener != null) {
            audioPlayListener.playListener(mParam);
        }
    }
    //回调播放语音
    public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    /**
     * audio播放事件监听
     */
    public interface AudioPlayListener {
        void playListener(VideoItem mParam);
    }

    /**
     * The old timer is cancelled first. A cancelled java.util.Timer cannot accept new tasks, so a
     * new one is created each time. The hide fires after 2500 ms.
     */
    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 2500);
    }

    public void cancelDismissControlViewTimer() {
        if (DISMISS_CONTROL_VIEW_TIMER != null) {
            DISMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }

    }

    /**
     * Runs on the timer's background thread, which is why dissmissControlView posts its view
     * changes to the UI thread.
     */
    public class DismissControlViewTimerTask extends TimerTask {

        @Override
        public void run() {
            dissmissControlView();
        }
    }

    /**
     * The thin bottom progress bar replaces the full controls while they are hidden.
     */
    public void dissmissControlView() {
        post(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(View.INVISIBLE);
                topContainer.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                bottomProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the preview here. Progress is a percent: with a 200000 ms
        // duration, progress 25 gives 50000 ms, shown as "00:50".
        if (!fromUser) {
            return;
        }
        long position = AudioPlayManger.getDuration();
        long time = progress * position / 100;
        currentTimeTextView.setText(stringForTime(time));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing the flag lets progress callbacks update the bar again. The seek itself happens
        // only on release, using the same percent-to-milliseconds conversion.
        isTrackingTouch = false;
        long time = seekBar.getProgress() * AudioPlayManger.getDuration() / 100;
        AudioPlayManger.seekTo(time);
    }

    /**
     * 重置进度和时间
     */
    public void resetProgressAndTime() {
        bottomProgressBar.setProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        // stringForTime(0) yields "00:00".
        currentTimeTextView.setText(stringForTime(0));
        totalTimeTextView.setText(stringForTime(0));
    }

    /**
     * The argument order is top bar, bottom bar, start button, loading spinner, bottom progress
     * bar, then retry layout.
     */
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn,
                                        int loadingPro, int bottomPro, int retryLayout) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        bottomProgressBar.setVisibility(bottomPro);
        mRetryLayout.setVisibility(retryLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If this view's listener is still registered, the normal-state callback is run directly
        // to reset the controls and stop the album cover.
        mCurrentState = STATE_NORMAL;
        if(AudioPlayManger.isRegisterListener(onStateChangeListener)){
            onStateChangeListener.onStateNormal();
        }
    }

    /**
     * The callbacks all run against this view's widgets and keep mCurrentState in step with the
     * player.
     */
    private OnStateChangeListener onStateChangeListener = new OnStateChangeListener() {
        @Override
        public void onStateNormal() {
            mCurrentState = STATE_NORMAL;
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            _albumCoverView.stop();
            replayTextView.setVisibility(View.INVISIBLE);
            // The play count and duration row follows hideTimeCount. The same check repeats in
            // onStatePlaying.
            if (!mIsHideCountTime){
                llCountTime.setVisibility(View.VISIBLE);
            }else {
                llCountTime.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onStatePreparing() {
            mCurrentState = STATE_PREPARING;
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            replayTextView.setVisibility(View.INVISIBLE);
            // Each new preparation starts from zeroed bars and "00:00" times.
            resetProgressAndTime();
        }

        @Override
        public void onStatePlaying() {
            mCurrentState = STATE_PLAYING;
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
            startIb.setVisibility(View.VISIBLE);
            startIb.setImageResource(R.mipmap.player_stop);
            replayTextView.setVisibility(View.INVISIBLE);
            int status = _albumCoverView.getStatus();
            // 3: 未开始旋转，2: 已暂停
            if (status == 3) {
                _albumCoverView.start();
            } else if (status == 2) {
                _albumCoverView.resume();
            }
            if (!mIsHideCountTime){
                llCountTime.setVisibility(View.VISIBLE);
            }else {
                llCountTime.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStatePause() {
            // No visibility changes are made here, so the controls keep whatever state they had
            // when playback paused.
            mCurrentState = STATE_PAUSE;
            _albumCoverView.pause();
            startIb.setImageResource(R.mipmap.play_player);
            replayTextView.setVisibility(View.INVISIBLE);
            cancelDismissControlViewTimer();
        }

        @Override
        public void onStateError() {
            mCurrentState = STATE_ERROR;
            // Once the start button is hidden again below, the retry layout is the only one of
            // these controls left visible.
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            startIb.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStateAutoComplete() {
            mCurrentState = STATE_AUTO_COMPLETE;
            _albumCoverView.stop();
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
            startIb.setVisibility(View.VISIBLE);
            startIb.setImageResource(R.mipmap.play_player);
            replayTextView.setVisibility(View.VISIBLE);

            // Both bars are filled and the current time is copied from the total, so the finished
            // state does not depend on the last progress callback.
            progressBar.setProgress(100);
            currentTimeTextView.setText(totalTimeTextView.getText());
            bottomProgressBar.setProgress(100);
            cancelDismissControlViewTimer();
        }

        @Override
        public void onProgressChange(int progress, long position, long duration) {
            // Skipped while dragging, so the user's thumb position is not overwritten.
            if (!isTrackingTouch) {
                setProgressAndText(progress, position, duration);
            }
        }
    };

    //============进度条更新==========
    public void setProgressAndText(int progress, long position, long duration) {
        // A zero progress or position leaves the previously shown value in place. The total is
        // always rewritten.
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
            progressBar.setProgress(progress);
        }
        if (position != 0) {
            currentTimeTextView.setText(stringForTime(position));
        }
        totalTimeTextView.setText(stringForTime(duration));
    }

    /**
     * 毫秒显示
     *
     * @param timeMs
     * @return
     */
    public static String stringForTime(long timeMs) {
        // Zero, negative and values of 24 hours or more all show "00:00". For example, 65000 ms
        // gives "01:05" and 3725000 ms gives "1:02:05".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        StringBuilder stringBuilder = new StringBuilder();
        // Uses the default locale, so digits follow the device's locale settings.
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 播放列表更新UI
     */
    public void updataUI() {
        try {
            if (MusicPlayer.isInitialize()) {
                int musicPostion = MusicPlayer.getInstance().getPlayingIndex();
                Music music = MusicPlayer.getInstance().getMusic(musicPostion);
                // The playing track's music id is parsed as an int and compared with this item's
                // video id. A non-numeric id or a missing item throws, and the catch below absorbs
                // it.
                if (Integer.parseInt(music.getMusicId()) == mParam.getVideo_id()) {//如果是当前的需要更新
                    if (MusicPlayer.getInstance().isPlaying()) {//如果在播放
                        //旋转图标
                        _albumCoverView.start();
                        startIb.setVisibility(View.VISIBLE);
                        startIb.setImageResource(R.mipmap.player_stop);
                        replayTextView.setVisibility(View.INVISIBLE);
                    } else {
                        // Only the cover and button are updated here. mCurrentState is left
                        // unchanged.
                        _albumCoverView.stop();
                        startIb.setImageResource(R.mipmap.play_player);
                        replayTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    _albumCoverView.stop();
                    startIb.setImageResource(R.mipmap.play_player);
                    replayTextView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
