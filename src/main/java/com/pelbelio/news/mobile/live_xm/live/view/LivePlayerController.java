/*
 * Binds the base media controller's widgets to views in this layout and swaps the start/stop
 * button icon to match playback state. The base class calls initViews during onFinishInflate,
 * before it attaches listeners, so the views must be found there. It calls onPausePlay each time
 * it refreshes the play state.
 */
package com.pelbelio.news.mobile.live_xm.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

public class LivePlayerController extends PLMediaController {
    public LivePlayerController(@NonNull Context context) {
        super(context);
    }

    public LivePlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Any id missing from the layout leaves that field null; the base class checks each widget
        // for null, so such a layout still works.
        _ibStartStop = (ImageButton) findViewById(R.id.controller_stop_play);
        _tvCurrentTime = (TextView) findViewById(R.id.current);
        _tvTotalTime = (TextView) findViewById(R.id.total);
        _progressBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
    }

    @Override
    protected void onPausePlay(boolean isPlaying) {
        // When playing, the button shows the stop image; when paused, it shows the play image.
        if (isPlaying) {
            _ibStartStop.setImageResource(R.mipmap.player_stop);
        } else {
            _ibStartStop.setImageResource(R.mipmap.play_player);
        }
    }
}
