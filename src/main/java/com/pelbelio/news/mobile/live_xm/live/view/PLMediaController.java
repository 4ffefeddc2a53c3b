/*
 * Overlay controller for the PLDroid player. It shows and hides itself, polls the player to update
 * a seek bar and time labels, toggles playback from its button and media keys, and seeks while the
 * thumb is dragged. Subclasses supply the widgets through initViews and the button icon through
 * onPausePlay. All timed work runs on one Handler: _progressTask reposts itself every 50 ms while
 * the controller is shown and playing, _hideTask hides it after a timeout, and a debounced seek
 * runs after drag steps. The _isShowing and _dragging flags gate the progress loop. setMediaPlayer
 * must be called before media keys or seeking are used.
 */
package com.pelbelio.news.mobile.live_xm.live.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

public abstract class PLMediaController extends FrameLayout implements IMediaController {
    /**
     * Milliseconds the controller stays visible after a show or an interaction.
     */
    private static final int S_DEFAULT_TIMEOUT = 6000;
    /**
     * Each drag step cancels the pending seek and reposts it, so seekTo runs only once the thumb
     * has rested for this many milliseconds.
     */
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;

    private IMediaController.MediaPlayerControl _mediaPlayerControl;
    protected ImageButton _ibStartStop;
    protected TextView _tvCurrentTime;
    protected TextView _tvTotalTime;
    protected SeekBar _progressBar;

    private boolean _isShowing;
    /**
     * True between the start and stop of a seek-bar touch; while set, polling leaves the bar alone
     * so the thumb is not overwritten.
     */
    private boolean _dragging;
    private Runnable _lastSeekBarRunnable;
    private Handler _handler = new Handler();
    private AudioManager _audioManager;

    /**
     * Last duration read by updateProgress, used to turn seek-bar progress into milliseconds; it
     * is 0 until the first poll.
     */
    private long _duration;
    private OnHideChangeListener _onHideChangeListener;

    public PLMediaController(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PLMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PLMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void initControllerView() {
        if (_ibStartStop != null) {
            _ibStartStop.requestFocus();
            _ibStartStop.setOnClickListener(_pauseListener);
        }

        if (_progressBar != null) {
            _progressBar.setOnSeekBarChangeListener(_seekListener);
            _progressBar.setThumbOffset(1);
            // Progress is in thousandths of the duration, e.g. 30000 ms of 120000 ms gives 250.
            _progressBar.setMax(1000);
            _progressBar.setEnabled(true);
        }
    }

    @Override
    public void onFinishInflate() {
        // initViews must run first so initControllerView sees the widgets and can attach listeners
        // to them.
        initViews();
        initControllerView();
        super.onFinishInflate();
    }

    protected abstract void initViews();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch keeps the controller visible for another 6 s and is consumed.
        show(S_DEFAULT_TIMEOUT);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(S_DEFAULT_TIMEOUT);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Only the first key-down of a press toggles playback. Auto-repeats of a held key and the
        // key-up fall through to the last branch.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            show(S_DEFAULT_TIMEOUT);
            if (_ibStartStop != null) {
                _ibStartStop.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (_mediaPlayerControl.isPlaying()) {
                _mediaPlayerControl.pause();
                updatePausePlay();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
        } else {
            // Other keys keep the controller visible and get normal dispatch.
            show(S_DEFAULT_TIMEOUT);
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    //return:current progress
    private long updateProgress() {
        long position = 0;
        if (_mediaPlayerControl == null || _dragging) {
            return position;
        }

        position = _mediaPlayerControl.getCurrentPosition();
        long duration = _mediaPlayerControl.getDuration();
        _duration = duration;
        if (_progressBar != null) {
            if (duration > 0) {
                // Multiplying in long avoids int overflow, e.g. 45000 ms of 180000 ms gives 250.
                // The bar is not moved when the duration is 0 or less.
                long pos = 1000L * position / duration;
                _progressBar.setProgress((int) pos);
            }
            int percent = _mediaPlayerControl.getBufferPercentage();
            //0-1000
            _progressBar.setSecondaryProgress(percent * 10);
        }

        if (_tvTotalTime != null) {
            _tvTotalTime.setText(generateTime(duration));
        }
        if (_tvCurrentTime != null) {
            _tvCurrentTime.setText(generateTime(position));
        }
        return position;
    }

    /**
     * Converts milliseconds to mm:ss, or to hh:mm:ss from one hour up, e.g. 125000 gives 02:05 and
     * 3725000 gives 01:02:05.
     */
    private static String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) :
                String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updatePausePlay() {
        if (_ibStartStop != null && _mediaPlayerControl != null) {
            onPausePlay(_mediaPlayerControl.isPlaying());
        }
    }

    //update the start/stop button for the playing state
    protected abstract void onPausePlay(boolean isPlaying);

    private Runnable _progressTask = new Runnable() {
        @Override
        public void run() {
            // The checks short-circuit, so updateProgress refreshes the views only while playing.
            // Any failed check ends the loop until show or a drag end posts it again.
            if (_mediaPlayerControl == null ||
                    !_mediaPlayerControl.isPlaying() ||
                    updateProgress() <= -1 ||
                    _dragging ||
                    !_isShowing) {
                return;
            }
            _handler.postDelayed(this, 50);
            updatePausePlay();
        }
    };

    @Override
    public void setMediaPlayer(IMediaController.MediaPlayerControl mediaPlayerControl) {
        _mediaPlayerControl = mediaPlayerControl;
    }

    @Override
    public void show() {
        show(S_DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        if (!_isShowing) {
            if (_ibStartStop != null) {
                _ibStartStop.requestFocus();
            }
            disableUnsupportedButtons();
            setVisibility(VISIBLE);
            _isShowing = true;
            if (_onHideChangeListener != null) {
                _onHideChangeListener.onHideChange(false);
            }
        }
        updatePausePlay();
        // Removing before posting keeps repeated shows from running parallel polling loops.
        _handler.removeCallbacks(_progressTask);
        _handler.post(_progressTask);
        // A timeout of 0 posts no new hide, but it does not cancel a hide that is already pending.
        if (timeout != 0) {
            _handler.removeCallbacks(_hideTask);
            _handler.postDelayed(_hideTask, timeout);
        }
    }

    /**
     * Reposted by each show, so only the latest timeout takes effect.
     */
    private Runnable _hideTask = this::hide;

    @Override
    public void hide() {
        // Hiding stops polling and uses INVISIBLE, so the view keeps its layout space. A pending
        // _hideTask that fires later finds the controller hidden and does nothing.
        if (_isShowing) {
            try {
                _handler.removeCallbacks(_progressTask);
                setVisibility(INVISIBLE);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            _isShowing = false;
            if (_onHideChangeListener != null) {
                _onHideChangeListener.onHideChange(true);
            }
        }
    }

    @Override
    public boolean isShowing() {
        return _isShowing;
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        if (_ibStartStop != null) {
            _ibStartStop.setEnabled(enabled);
        }
        if (_progressBar != null) {
            _progressBar.setEnabled(enabled);
        }
        // Runs after enabling so the button stays disabled for a player that cannot pause, even
        // when enabled is true.
        disableUnsupportedButtons();
    }

    private View.OnClickListener _pauseListener = v -> {
        doPauseResume();
        show(S_DEFAULT_TIMEOUT);
    };

    private void disableUnsupportedButtons() {
        try {
            // This only ever disables the button; nothing here enables it again.
            if (_ibStartStop != null &&
                    _mediaPlayerControl != null &&
                    !_mediaPlayerControl.canPause()) {
                _ibStartStop.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            ex.printStackTrace();
        }
    }

    private void doPauseResume() {
        if (_mediaPlayerControl == null) {
            return;
        }

        // Toggles based on the player's current state, then refreshes the icon.
        if (_mediaPlayerControl.isPlaying()) {
            _mediaPlayerControl.pause();
        } else {
            _mediaPlayerControl.start();
        }
        updatePausePlay();
    }

    //drag to seek; audio is muted while dragging
    private SeekBar.OnSeekBarChangeListener _seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            _dragging = true;
            // A one-hour timeout (3600000 ms) keeps the controller from hiding mid-drag.
            show(60 * 60 * 1000);
            _handler.removeCallbacks(_progressTask);
            _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }

            // Example: a duration of 200000 ms at progress 500 targets 100000 ms. The label
            // updates at once, while the seek waits for the debounce.
            long newposition = (_duration * progress) / 1000L;
            String time = generateTime(newposition);
            _handler.removeCallbacks(_lastSeekBarRunnable);
            _lastSeekBarRunnable = () -> _mediaPlayerControl.seekTo(newposition);
            _handler.postDelayed(_lastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);

            if (_tvCurrentTime != null) {
                _tvCurrentTime.setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // show posts _progressTask immediately, so it is removed again and polling resumes
            // after 1000 ms. By then the 200 ms debounced seek has already been issued.
            show(S_DEFAULT_TIMEOUT);
            _handler.removeCallbacks(_progressTask);
            _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            _dragging = false;
            _handler.postDelayed(_progressTask, 1000);
        }
    };

    /**
     * The listener receives true on hide and false on show, only when visibility actually changes.
     */
    public void setOnHideChangeListener(OnHideChangeListener onHideChangeListener) {
        _onHideChangeListener = onHideChangeListener;
    }

    public interface OnHideChangeListener {
        void onHideChange(boolean hide);
    }
}
