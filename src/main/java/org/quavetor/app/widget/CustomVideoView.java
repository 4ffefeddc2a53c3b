/*
 * Shows a cover image with a play button and, on the first tap, streams the model's video
 * attachment in a SurfaceVideoView. The view is its own listener for the player's prepare, info,
 * state, error and completion events, and it swaps the cover, play icon and loading spinner as
 * playback moves along. setImageModel must run before the first play tap, because that tap reads
 * the video URL from the model. The host forwards onPause, onResume and onDestroy so that playback
 * stops with the screen and resumes only if it was running.
 */
package org.quavetor.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.SurfaceVideoView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import org.quavetor.app.R;
import org.quavetor.app.model.Image;
import org.quavetor.app.util.PathManager;
import org.quavetor.lib.utils.ToastUtil;

public class CustomVideoView extends LinearLayout implements MediaPlayer.OnPreparedListener,
        SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener, View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    private SurfaceVideoView videoView;
    private ImageView ivPlay;
    private ImageView ivImage;
    private ProgressBar pbLoading;

    private Context context;
    private PathManager pathManager;
    private Image imageModel;

    /**
     * True once the video has been opened; after that, taps only start or pause the already opened
     * player.
     */
    private boolean played;
    /**
     * Set only by onPause when it interrupts running playback. Any play or pause tap clears it, so
     * the user's choice wins over automatic resume.
     */
    private boolean mNeedResume;

    private boolean isVisible = true;
    private OnVideoListener videoListener;


    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pathManager = PathManager.getInstance();
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_video, this, true);
        videoView = contentView.findViewById(R.id.videoView);
        ivPlay = contentView.findViewById(R.id.iv_play);
        ivImage = contentView.findViewById(R.id.iv_image);
        pbLoading = contentView.findViewById(R.id.pb_loading);

        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        ivPlay.setOnClickListener(this);

        // Taps on the cover go to the host's listener and never start playback. Playback starts
        // only from the play icon or the video surface.
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (videoListener != null) {
                    videoListener.onClick();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        pbLoading.setVisibility(View.GONE);
        videoView.setVolume(SurfaceVideoView.getSystemVolumn(getContext()));
        videoView.start();
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        // The cover is hidden once playing starts but is not shown again on pause, so pausing
        // leaves the cover hidden.
        ivPlay.setVisibility(isPlaying ? GONE : VISIBLE);
        if (isPlaying) ivImage.setVisibility(GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.INSTANCE.showToast("播放失败2");
        ivImage.setVisibility(VISIBLE);
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        if (v.getId() == R.id.iv_play || v.getId() == R.id.videoView) {
            if (videoView.isPlaying()) {
                mNeedResume = false;
                videoView.pause();
            } else {
                mNeedResume = false;
                if (played) videoView.start();
                else {
                    pbLoading.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(GONE);
                    played = true;
                    videoView.openVideo(Uri.parse(imageModel.getVideoAttchment().getUrl()));
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable instead. Clearing the background when the first frame
                // renders lets the video show through.
                if (DeviceUtils.hasJellyBean()) {
                    videoView.setBackground(null);
                } else {
                    videoView.setBackgroundDrawable(null);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                videoView.pause();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoView.start();
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end the cover and play icon return. played stays true, so the next tap calls
        // start on the existing player instead of reopening the URL.
        ivImage.setVisibility(VISIBLE);
        ivPlay.setVisibility(VISIBLE);
    }

    public void onResume() {
        if (mNeedResume) {
            mNeedResume = false;
            // If the player was released in the meantime it is reopened; otherwise it is simply
            // started again after the pause made in onPause.
            if (videoView.isRelease()) {
                videoView.reOpen();
            } else {
                videoView.start();
            }
        }
    }

    public void onPause() {
        if (videoView.isPlaying()) {
            mNeedResume = true;
            videoView.pause();
        }
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void onDestroy() {
        videoView.release();
    }

    public void setImageModel(Image imageModel) {
        // Only the cover is loaded here; the video URL is read later, on the first play tap.
        this.imageModel = imageModel;
        Glide.with(this).load(Uri.parse(imageModel.getAttchment().getUrl()))
                .into(ivImage);
    }

    public void setOnVideoListener(OnVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public interface OnVideoListener {
        void onClick();
    }

}
