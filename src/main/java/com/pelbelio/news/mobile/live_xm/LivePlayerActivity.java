/*
 * Plays a video full screen from the PLAY_URL intent extra, shows the COVER_IMG image through
 * Glide, and shows or hides the back button along with the custom controller. Playback is
 * configured once in onCreate through initVideoView, then started in onResume, paused in onPause
 * and stopped in onDestroy. _isLiveStreaming is always false here, so the player is set up for
 * non-live playback with a cache directory and looping.
 */
package com.pelbelio.news.mobile.live_xm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.live.view.LivePlayerController;
import com.pelbelio.news.mobile.live_xm.util.Config;
import com.pelbelio.news.mobile.live_xm.util.StatusBarUtil;
import com.pelbelio.news.mobile.live_xm.util.XOrientationListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public class LivePlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys that callers use to pass the stream URL and the cover image.
     */
    public static final String PLAY_URL = "PLAY_URL";
    public static final String COVER_IMG = "COVER_IMG";

    private PLVideoTextureView _plTextureView;
    private LivePlayerController _controller;
    private View _loadingView;
    private ImageView _coverView;
    private String _playUrl;
    private boolean _isLiveStreaming;
    private XOrientationListener _orientationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.live_activity_live_player);

        _playUrl = getIntent().getStringExtra(PLAY_URL);
        String coverImg = getIntent().getStringExtra(COVER_IMG);

        // Fixed at false before initVideoView reads it to pick the option set.
        _isLiveStreaming = false;

        View backView = findViewById(R.id.back);
        _plTextureView = findViewById(R.id.pl_texture);
        _coverView = findViewById(R.id.cover_view);
        _loadingView = findViewById(R.id.pb);
        _controller = findViewById(R.id.live_controller);

        backView.setOnClickListener(this);

        // Keeps the back button hidden or shown together with the controller.
        _controller.setOnHideChangeListener(isHide -> {
            if (isHide) {
                backView.setVisibility(View.INVISIBLE);
            } else {
                backView.setVisibility(View.VISIBLE);
            }
        });

        Glide.with(this).load(coverImg).into(_coverView);

        initVideoView();

        // Enabled here and disabled in onDestroy.
        _orientationListener = new XOrientationListener(this);
        _orientationListener.enable();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also performs the first start, since initVideoView only sets the path.
        _plTextureView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _plTextureView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _orientationListener.disable();
        // Stops the player when the activity is destroyed.
        _plTextureView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int vid = v.getId();
        if (vid == R.id.back) {
            finish();
        }
    }

    /**
     * Must run after the views are looked up; the path is set last, after the options, indicator,
     * cover and controller are in place.
     */
    private void initVideoView() {
        AVOptions option = new AVOptions();
        // the unit of timeout is ms
        option.setInteger("timeout", 10 * 1000);
        option.setInteger("accurate-seek", 1);
        option.setInteger("live-streaming", _isLiveStreaming ? 1 : 0);
        option.setInteger("mediacodec", 0);
        option.setInteger("log-level", 5);
        // Only non-live playback gets a cache directory and starts from position 0.
        if (!_isLiveStreaming) {
            option.setString("cache-dir", Config.DEFAULT_CACHE_DIR);
            option.setInteger("start-position", 0);
        }

        _plTextureView.setAVOptions(option);
        _plTextureView.setBufferingIndicator(_loadingView);
        _plTextureView.setCoverView(_coverView);
        _plTextureView.setMediaController(_controller);
        // The video restarts when it ends, so it plays until the activity closes.
        _plTextureView.setLooping(true);
        _plTextureView.setVideoPath(_playUrl);
    }

}
