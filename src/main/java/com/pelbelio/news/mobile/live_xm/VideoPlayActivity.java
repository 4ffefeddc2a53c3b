/*
 * Runs a full-screen player that plays the video at the "path" intent extra in a PLVideoView and
 * acts as that view's own media controller, so the overlay bar controllerLl, the seek bar and the
 * time labels are all driven from here. The mHandler loop ties it together: while playing,
 * SHOW_PROGRESS messages refresh the seek bar about once per second, and FADE_OUT hides the bar
 * after the timeout that show(int) schedules. Dragging the seek bar posts a delayed seekTo that
 * each new move replaces, while taps and keys bring the bar back. Choosing a quality in the popup
 * restarts playback on a rewritten URL, and screenshots are written as JPEG files and handed to
 * ShareUtil.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.bean.TMPictureShare;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoPlayActivity extends TMActivity implements
    PLOnPreparedListener,
    PLOnInfoListener,
    PLOnCompletionListener,
    PLOnVideoSizeChangedListener,
    PLOnErrorListener,
    PLOnImageCapturedListener,
    IMediaController {
  /**
   * Message codes for mHandler: FADE_OUT hides the controller, and SHOW_PROGRESS refreshes
   * progress and then schedules itself again.
   */
  private static final int SHOW_PROGRESS = 2;
  private static final int FADE_OUT = 1;
  /**
   * Milliseconds the controller stays visible after show() before FADE_OUT hides it.
   */
  private static int sDefaultTimeout = 5000;

  /**
   * Delay for seeking during a drag: only the last move within this many milliseconds reaches the
   * player.
   */
  private static final int SEEK_TO_POST_DELAY_MILLIS = 200;

  private TextView mCurrPostion;
  private TextView videoSize;
  private SeekBar mProgress;
  /**
   * True while the user holds the seek bar thumb; it keeps setProgress from overwriting the user's
   * position and stops the refresh loop.
   */
  private boolean mDragging;
  /**
   * When true, seeks happen during the drag with audio muted; when false, a single seek is done on
   * release.
   */
  private boolean mInstantSeeking = true;
  /**
   * Last duration in ms read by setProgress, used to turn seek bar progress (a per-mille value)
   * back into a time.
   */
  private long mDuration;

  private PLVideoView mVideoView;
  private AudioManager mAM;
  private String path;
  private ImageView play;
  /**
   * The pending seek, kept so the next drag move can cancel it.
   */
  private Runnable mLastSeekBarRunnable;
  private LinearLayout controllerLl;

  private TextView fenbianlv;
  private List<String> data;
  /**
   * Quality popup; it is built again on each click of fenbianlv.
   */
  private PopupWindow typeSelectPopup;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case FADE_OUT:
          hide();
          break;

        case SHOW_PROGRESS:
          // Reschedules itself only while playing and not dragging, so the loop ends on pause or
          // drag and must be restarted by show() or onStopTrackingTouch.
          if (mVideoView.isPlaying()) {
            long pos = setProgress();
            if (pos != -1 && !mDragging) {
              msg = obtainMessage(SHOW_PROGRESS);
              // The delay lands the next update on the next whole second: at pos 12350 the next
              // message comes 650 ms later.
              sendMessageDelayed(msg, 1000 - (pos % 1000));
              updatePausePlay();
            }
          }
          break;
      }
    }
  };

  @SuppressLint("InvalidWakeLockTag")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Title and fullscreen flags must be set before setContentView; the screen is also kept on
    // during playback.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_play);

    play = (ImageView) this.findViewById(R.id.play_iv);
    findViewById(R.id.play_btn).setOnClickListener(this);
    findViewById(R.id.full_screen).setOnClickListener(this);
    findViewById(R.id.screen_shot_btn).setOnClickListener(this);


    mProgress = (SeekBar) this.findViewById(R.id.media_progress);
    controllerLl = (LinearLayout) this.findViewById(R.id.controller_ll);
    fenbianlv = (TextView) this.findViewById(R.id.fenbianlv_btn);
    fenbianlv.setOnClickListener(this);

    SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          // Progress is a per-mille of the duration: progress 250 of a 600000 ms video targets
          // 150000 ms.
          final long newposition = (mDuration * progress) / 1000;
          String time = generateTime(newposition);
          if (mInstantSeeking) {
            // Cancelling the previous pending seek means rapid drags produce one seekTo, 200 ms
            // after the last move.
            mHandler.removeCallbacks(mLastSeekBarRunnable);
            mLastSeekBarRunnable = new Runnable() {
              @Override
              public void run() {
                mVideoView.seekTo(newposition);
              }
            };
            mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
          }
          if (mCurrPostion != null) {
            mCurrPostion.setText(time);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar) {
        mDragging = true;
        mHandler.removeMessages(SHOW_PROGRESS);
        // An hour-long timeout keeps the controller up through the whole drag; onStopTrackingTouch
        // resets it to the default.
        show(3600000);
        if (mInstantSeeking) {
          // Audio stays muted while instant seeks jump around; onStopTrackingTouch unmutes it.
          mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar bar) {
        if (!mInstantSeeking) {
          mVideoView.seekTo((mDuration * bar.getProgress()) / 1000);
        }
        // Resets the fade timer, unmutes and restarts the refresh loop one second after release.
        show(sDefaultTimeout);
        mHandler.removeMessages(SHOW_PROGRESS);
        mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
        mDragging = false;
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
      }
    };
    mProgress.setOnSeekBarChangeListener(l);


    mCurrPostion = (TextView) this.findViewById(R.id.time_total);
    videoSize = (TextView) this.findViewById(R.id.video_total);
    mVideoView = (PLVideoView) findViewById(R.id.PLVideoView);

    new MediaController(this);
    // The activity itself is the controller, so the video view calls show and hide here.
    mVideoView.setMediaController(this);
    mVideoView.setOnPreparedListener(this);
    mVideoView.setOnInfoListener(this);
    mVideoView.setOnCompletionListener(this);
    mVideoView.setOnVideoSizeChangedListener(this);
    mVideoView.setOnErrorListener(this);
    mVideoView.setOnImageCapturedListener(this);
    mVideoView.setDisplayAspectRatio(1);
    path = getIntent().getStringExtra("path");
    mVideoView.setVideoPath(path);
    mVideoView.start();
    mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Uses the stream timestamp as the position, scales it to 0..1000 for the seek bar, maps the
   * buffer percent onto the same scale as secondary progress, caches the duration and updates both
   * labels; during a drag it changes nothing and returns 0, otherwise it returns the position in
   * ms.
   */
  private long setProgress() {
    if (mVideoView == null || mDragging) {
      return 0;
    }

    long position = mVideoView.getRtmpVideoTimestamp();

    long duration = mVideoView.getDuration();
    if (mProgress != null) {
      if (duration > 0) {
        // Example: position 30000 of duration 120000 gives progress 250; a duration of 0 or less
        // leaves the bar at 0.
        long pos = 1000 * position / duration;
        mProgress.setProgress((int) pos);
      } else {
        mProgress.setProgress(0);
      }
      int percent = mVideoView.getBufferPercentage();
      mProgress.setSecondaryProgress(percent * 10);
    }

    mDuration = duration;

    if (videoSize != null) {
      // The total label keeps its old text while the duration is 0.
      if (mDuration != 0)
        videoSize.setText(generateTime(mDuration));
    }

    if (mCurrPostion != null) {
      mCurrPostion.setText(generateTime(position));
    }

    return position;
  }

  /**
   * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached: 3725000 gives 01:02:05 and
   * 65000 gives 01:05; fractions of a second are dropped.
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
    if (mVideoView.isPlaying()) {
      play.setImageResource(R.mipmap.btn_pause_gray);
    } else {
      play.setImageResource(R.mipmap.btn_play_gray);
    }
  }

  /**
   * Toggles playback and refreshes the icon; the play button, the media keys and the screenshot
   * callback all use it.
   */
  private void doPauseResume() {
    if (mVideoView.isPlaying()) {
      mVideoView.pause();
    } else {
      mVideoView.start();
    }
    updatePausePlay();
  }

  @Override
  public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
    updatePausePlay();
  }

  @Override
  public void show() {
    show(sDefaultTimeout);
  }

  @Override
  public void show(int i) {
    updatePausePlay();
    mHandler.sendEmptyMessage(SHOW_PROGRESS);
    controllerLl.setVisibility(View.VISIBLE);
    if (i != 0) {
      mHandler.removeMessages(FADE_OUT);
      mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), i);
    }
  }

  @Override
  public boolean isShowing() {
    return false;
  }

  @Override
  public void hide() {
    mHandler.removeMessages(SHOW_PROGRESS);
    controllerLl.setVisibility(View.GONE);
    if (typeSelectPopup != null)
      typeSelectPopup.dismiss();
  }

  @Override
  public void setAnchorView(View view) {

  }

  @Override
  public void setEnabled(boolean enabled) {

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (controllerLl.getVisibility() == View.GONE) {
      show(sDefaultTimeout);
    }
    return true;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    show(sDefaultTimeout);
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean uniqueDown = true;
    int keyCode = event.getKeyCode();
    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
        && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE)) {
      doPauseResume();
      show(sDefaultTimeout);
      if (play != null) {
        play.requestFocus();
      }
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
      if (mVideoView.isPlaying()) {
        mVideoView.pause();
        updatePausePlay();
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_MENU) {
      // Up events of back and menu are consumed so default back handling does not also run.
      if (event.getAction() != KeyEvent.ACTION_DOWN)
        return true;
      if (controllerLl.getVisibility() == View.VISIBLE)
        hide();
      else
        finish();
    } else {
      show(sDefaultTimeout);
      uniqueDown = super.dispatchKeyEvent(event);
    }
    return uniqueDown;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mVideoView != null) {
      mVideoView.stopPlayback();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mVideoView.isPlaying()) {
      mVideoView.pause();
      play.setImageResource(R.mipmap.btn_play_gray);
    }
  }

  @SuppressLint("WakelockTimeout")
  @Override
  public void onResume() {
    super.onResume();
    // Resuming always starts playback, whatever the state was before pausing.
    if (path != null && mVideoView != null) {
      mVideoView.start();
      play.setImageResource(R.mipmap.btn_pause_gray);
      show(sDefaultTimeout);
    }
  }

  @Override
  public void onClick(View v) {
    AutoTrackerAgent.onViewClick(v);
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.play_btn) {
      doPauseResume();
      show(sDefaultTimeout);
    } else if (id == R.id.full_screen) {
      finish();
    } else if (id == R.id.screen_shot_btn) {
      // Capture runs asynchronously; the image bytes arrive in onImageCaptured.
      mVideoView.captureImage(mVideoView.getRtmpVideoTimestamp());
    } else if (id == R.id.fenbianlv_btn) {
      // Built again each time, so the popup width follows fenbianlv's current width.
      initTypePopup();
      if (typeSelectPopup != null && !typeSelectPopup.isShowing())
        typeSelectPopup.showAtLocation(fenbianlv, Gravity.BOTTOM | Gravity.END, 88, 90);
    }
  }

  @Override
  public void onCompletion() {
    updatePausePlay();
    // On completion the elapsed label is reset to 00:00.
    mCurrPostion.setText(generateTime(0));
  }

  @Override
  public boolean onError(int errorCode) {
    return false;
  }

  @Override
  public void onInfo(int what, int extra) {

  }

  @Override
  public void onPrepared(int preparedTime) {
    // The first progress refresh comes one second after preparation.
    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {

  }

  /**
   * Screenshots go to Pictures/Screenshots on external storage, and the folder is created if
   * missing.
   */
  String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";

  @Override
  public void onImageCaptured(byte[] bytes) {
    // Toggling playback is posted to mHandler so it runs on the thread that owns the views.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        doPauseResume();
        show(sDefaultTimeout);
      }
    });
    // Writes the bytes to a file named with the current millisecond time, then shares it; any
    // failure is only printed.
    try {
      if (!new File(directory).exists()) {
        new File(directory).mkdir();
      }
      File file = new File(directory + "/VideoShot_" + getTimeStamp() + ".jpg");
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(bytes, 0, bytes.length);
        fos.flush();
      } finally {
        // Closing in finally releases the stream even if write fails.
        fos.close();
      }
      if (file.exists()) {
        new TMPictureShare();
        ShareUtil.sharePic(this, "   ", "   ", file.getAbsolutePath());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Current time in milliseconds, which keeps screenshot names distinct.
   */
  public static long getTimeStamp() {
    Calendar c = Calendar.getInstance();
    return c.getTimeInMillis();
  }


  private void initTypePopup() {
    ListView mTypeLv = new ListView(this);
    setData();
    ArrayAdapter<String> dataAapter = new ArrayAdapter<>(this, R.layout.popup_text_item, data);
    mTypeLv.setAdapter(dataAapter);
    mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = data.get(position);
        // Picking the current quality only closes the popup; a different one stops playback and
        // reopens the stream.
        if (!fenbianlv.getText().toString().equals(text)) {
          mVideoView.stopPlayback();
          String url = "";
          switch (text) {
            // The first entry plays the original path unchanged.
            case "默认":
              url = path;
              break;
            case "480P":
              url = path;
              // http paths get a query with the listed size and bitrate; other paths get a suffix
              // such as @480p.
              if (url != null && url.startsWith("http"))
                url += "?avvod/m3u8/s/640x480/vb/1000k";
              else
                url += "@480p";
              break;
            case "720P":
              url = path;
              if (url != null && url.startsWith("http"))
                url += "?avvod/m3u8/s/1280x720/vb/1200k";
              else
                url += "@720p";
              break;
            case "1080P":
              url = path;
              if (url != null && url.startsWith("http"))
                url += "?avvod/m3u8/s/1920x1080/vb/1500k";
              else
                url += "@1080p";
              break;
          }
          mVideoView.setVideoPath(url);
          mVideoView.start();
        }
        fenbianlv.setText(text);
        if (typeSelectPopup != null)
          typeSelectPopup.dismiss();
      }
    });

    // Width matches the button; focusable with outside touch, so a tap elsewhere closes it.
    typeSelectPopup = new PopupWindow(mTypeLv, fenbianlv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.select_bg);
    typeSelectPopup.setBackgroundDrawable(drawable);
    typeSelectPopup.setFocusable(true);
    typeSelectPopup.setOutsideTouchable(true);
    typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        typeSelectPopup.dismiss();
      }
    });
  }

  /**
   * Options in display order; each label must match a case in the item click switch.
   */
  private void setData() {
    data = new ArrayList<>();
    data.add("默认");
    data.add("480P");
    data.add("720P");
    data.add("1080P");
  }
}
