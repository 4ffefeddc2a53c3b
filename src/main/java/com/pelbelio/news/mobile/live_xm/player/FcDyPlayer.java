package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of one page of the vertical short-video feed: the video over the whole page, its
 * cover until it plays, a tap on the picture pauses or goes on.
 */
public class FcDyPlayer extends StandardGSYVideoPlayer {

    public FcDyPlayer(Context context) {
        super(context);
    }

    public FcDyPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FcDyPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnClickListener(v -> clickStartIcon());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fc_layout_simple_player;
    }

    /** The page's video and its cover. */
    public void setUrl(String url, String img) {
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setThumbImageView(cover);
        if (!TextUtils.isEmpty(img)) {
            Glide.with(getContext()).load(img).into(cover);
        }
        setUp(url, false, "");
    }

    /** Whether no video was given yet (the page's details are still to come). */
    public boolean isEmptyUrl() {
        return TextUtils.isEmpty(mUrl);
    }

    /** Plays the page's video: goes on where it was paused, else from the start. */
    public void startVideo() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mStartButton, INVISIBLE);
    }
}
