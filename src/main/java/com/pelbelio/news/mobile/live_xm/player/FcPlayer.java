/*
 * Extends a standard GSY video player with list-to-detail navigation, sensor-driven fullscreen,
 * switching between several sources of one video, pause and watermark ads, and play tracking.
 * State changes reported by the base class are passed on to a delegate, full-screen or normal,
 * which owns the loading indicator, title and ad views. A source switch prepares a second,
 * temporary manager next to the playing one and seeks it to the current position; once the seek
 * completes, it becomes the global manager and the old one is released. Entering fullscreen copies
 * this player's fields into the new fullscreen player, and leaving copies them back. The
 * background music player is paused or closed when video prepares, plays or changes screen mode.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.util.UIUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FcPlayer extends StandardGSYVideoPlayer {


    /**
     * Quality-switch button from the inflated layout; it may be null if the layout lacks it. It is
     * visible only when there is more than one source and a label.
     */
    private TextView mSwitchSize;
    /**
     * The pause ad is shown only when pausePath is non-empty and playback has already begun.
     */
    protected String pausePath, pauseExternal;
    protected String waterPath;

    private Context mContext;
    private BasePlayerDelegate mPlayerDelegate;
    private VideoItem mParam;
    private OnClicksListener mOnClicksListener;
    /**
     * Sources for the current video, indexed by mSourcePosition; setUp stores the caller's list by
     * reference, and the fullscreen player shares the same list.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    /**
     * Non-null only while a source switch is being prepared, and cleared again when the switch
     * ends.
     */
    private GSYVideoManager mTmpManager;
    private int mType = 0;
    /**
     * mSourcePosition is the index of the source now playing; mPreSourcePosition keeps the index
     * before a switch so onError can restore it.
     */
    private int mSourcePosition = 0;
    private int mPreSourcePosition = 0;
    /**
     * True while a switch is in progress; clicks on the switch button are ignored until
     * resolveChangedResult clears it.
     */
    private boolean isChanging;
    /**
     * Label of the current source; a null label hides the switch button.
     */
    private String mTypeText = null;
    /**
     * Tracking ids: mUUID pairs a play start with its stop event, and mFULLUUID pairs a
     * fullscreen-in event with its fullscreen-out event.
     */
    private String mUUID;
    private String mFULLUUID;
    /**
     * Static, so it is shared by every instance: the mobile-network dialog is shown at most once
     * for all players.
     */
    private static boolean sShowWifi = true;
    protected String waterExternal;
    public OrientationEventListener mOrientationEventListener;
    /**
     * Gate for sensor rotation; while false the orientation callback does nothing. The
     * back-from-fullscreen paths set it to true again.
     */
    private boolean openScreenListener = true;
    /**
     * In list mode, tapping the thumbnail opens a details screen, and the orientation listener is
     * registered with PlayerOrientationManager.
     */
    private boolean isList = true;

    public void setListMode(boolean list) {
        isList = list;
    }

    public void setOpenScreenListener(boolean openScreenListener) {
        this.openScreenListener = openScreenListener;
    }

    public FcPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public FcPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FcPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initViews(context);
    }


    private void initViews(Context context) {
        mContext = context;
        setShrinkImageRes(R.mipmap.ic_live_play_screen);
        setEnlargeImageRes(R.drawable.fc_enlarge);
        // The back button in fullscreen clears the fullscreen layout and re-opens the sensor gate.
        setBackFromFullScreenListener(view -> {
            clearFullscreenLayout();
            openScreenListener = true;
        });

    }

    /**
     * Builds the orientation listener once; later calls only update isList, while the listener
     * keeps the first activity, list flag and callback it captured. It is not enabled here:
     * changeUiToPlayingShow enables it and changeUiToPauseShow disables it. Nothing happens when
     * the server config turns fullscreen playback off.
     */
    public void setOrientation(Activity activity, boolean list, OnOrientationState onOrientationState) {
        if (!ServerConfig.openFullScreenPlayer) {
            return;
        }
        isList = list;
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (!openScreenListener) {
                        return;
                    }

                    // No change is made while the activity's requested orientation is unspecified,
                    // or unless the video is playing.
                    final int screenOrientation = activity.getRequestedOrientation();
                    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        return;
                    }
                    if (mCurrentState != CURRENT_STATE_PLAYING) {
                        return;
                    }
                    // -999 marks "no orientation change"; the activity is only updated when a
                    // branch sets a real value.
                    int requestedOrientation = -999;
                    // Angle bands: 0–44 or above 315 is portrait, 226–314 is landscape, 46–134 is
                    // reverse landscape, 136–224 is reverse portrait. The exact values 45, 135,
                    // 225 and 315 match no band, and neither does -1, which the listener reports
                    // when it cannot tell the orientation. Example: 270 selects landscape, and if
                    // the activity is not already landscape the player goes fullscreen.
                    if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                        //设置竖屏
                        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                || mIfCurrentIsFullscreen) {
                            onBackFullscreen();

                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            onOrientationState.getState(false);
                            // Outside list mode, playback is restarted after leaving fullscreen.
                            if (!list) {
                                startByScreen();
                            }

                        }
                    } else if (orientation > 225 && orientation < 315) { //设置横屏
                        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            startWindowFullscreen(activity, false, true);
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            onOrientationState.getState(true);
                        }
                    } else if (orientation > 45 && orientation < 135) { // 设置反向横屏
                        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            startWindowFullscreen(activity, false, true);
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            onOrientationState.getState(true);
                        }
                    } else if (orientation > 135 && orientation < 225) {
                        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            onBackFullscreen();
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            onOrientationState.getState(false);
                        }
                    }
                    if (requestedOrientation != -999) {
                        activity.setRequestedOrientation(requestedOrientation);
                    }
                }
            };
        }
    }

    /**
     * After a 500 ms delay, seeks to the manager's current position, starts it and forces the
     * playing UI state.
     */
    public void startByScreen() {
        postDelayed(() -> {
            long seekTo = getGSYVideoManager().getCurrentPosition();
            seekTo(seekTo);
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }, 500);
    }

    @Override
    protected void init(Context context) {
        // The delegate follows mIfCurrentIsFullscreen, the same flag getLayoutId uses to choose
        // the layout, so each delegate works with its matching layout.
        super.init(context);
        if (mIfCurrentIsFullscreen) {
            mPlayerDelegate = new FullPlayerDelegate(context);
        } else {
            mPlayerDelegate = new NormalPlayerDelegate(context);
        }
        mPlayerDelegate.init(context, this);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        if (mSwitchSize != null) {
            mSwitchSize.setOnClickListener(v -> {
                // The switch dialog opens only after playback has begun and while no switch is
                // pending.
                if (mHadPlay && !isChanging) {
                    showSwitchDialog();
                }
            });
            mSwitchSize.setText(mTypeText);
            if (mTypeText == null) mSwitchSize.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
        // A thumbnail tap in list mode, with thumb-play off, opens a details screen instead of
        // starting playback inline.
        if (i == R.id.thumb) {
            if (!mThumbPlay && isList) {
                gotoDetails();
            } else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Chooses the target by item type: 2 opens audio details, 3 opens the audio player by theme
     * id, and any other type opens the video player. mParam must be set through setParam before a
     * thumbnail tap reaches this.
     */
    private void gotoDetails() {
        Intent intent = new Intent();
        if (mParam.getType() == 2) {
            intent.setClass(mContext, AudioDetailsActivity.class);
            intent.putExtra("detail", mParam);
            intent.putExtra("moduleName", "音频");
            intent.putExtra("video_id", mParam.getVideo_id());
            mContext.startActivity(intent);
        } else if (mParam.getType() == 3) {
            intent.setClass(mContext, AudioPlayActivity.class);
            intent.putExtra("theme_id", mParam.getThemeId());
            mContext.startActivity(intent);
        } else {
            intent.setClass(mContext, VideoPlayActivity.class);
            intent.putExtra("detail", mParam);
            intent.putExtra("moduleName", "视频");
            intent.putExtra("video_id", mParam.getVideo_id());
            mContext.startActivity(intent);
        }
    }

    public boolean getScreenState() {
        return mIfCurrentIsFullscreen;
    }

    public void enableListMode() {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.enableListMode();
        }
    }

    public void enableTitle(boolean show) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.enableTitle(show);
        }
    }

    /**
     * 设置播放URL
     *
     * @param url           播放url
     * @param cacheWithPlay 是否边播边缓存
     * @param title         title
     */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, String title) {
        // The button is shown only for two or more sources, since switching between one source is
        // pointless.
        mUrlList = url;
        if (mUrlList != null && mUrlList.size() > 1) {
            mSwitchSize.setVisibility(View.VISIBLE);
        } else {
            mSwitchSize.setVisibility(View.GONE);
        }
        // An empty list falls back to mOriginUrl. Otherwise the entry at the stored
        // mSourcePosition is used. Example: with three sources and mSourcePosition 1, the second
        // entry's name becomes the label and its URL is played.
        if (url.isEmpty()) {
            return setUp(mOriginUrl, cacheWithPlay, title);
        } else {
            setSwitchSizeText(url.get(mSourcePosition).getName());
            return setUp(url.get(mSourcePosition).getUrl(), cacheWithPlay, title);
        }
    }

    /**
     * Stores the label even when the button is absent or there is only one source, so a later
     * clone or restore can still show it.
     */
    private void setSwitchSizeText(String name) {
        mTypeText = name;
        if (mSwitchSize != null && mUrlList.size() > 1) {
            mSwitchSize.setVisibility(View.VISIBLE);
            mSwitchSize.setText(mTypeText);
        }
    }

    /**
     * 设置播放URL4, 播放Url
     */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, String title) {
        // Same source selection as the other setUp, but the button's visibility and label are left
        // unchanged.
        mUrlList = url;
        if (url.isEmpty()) {
            return setUp(mOriginUrl, cacheWithPlay, cachePath, title);
        } else {
            return setUp(url.get(mSourcePosition).getUrl(), cacheWithPlay, cachePath, title);
        }
    }

    /**
     * 从Clone的播放器取回参数
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // Runs when leaving fullscreen, with gsyVideoPlayer being the fullscreen player. Its
        // source index, type and label are copied back, and setUp is run again so the URL matches
        // any switch made while fullscreen. setParam pushes mParam to this player's delegate
        // again.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            setParam(mParam);
            FcPlayer sampleVideo = (FcPlayer) gsyVideoPlayer;
            mSourcePosition = sampleVideo.mSourcePosition;
            mType = sampleVideo.mType;
            mTypeText = sampleVideo.mTypeText;
            mSwitchSize.setText(mTypeText);
            if (mTypeText == null) mSwitchSize.setVisibility(View.GONE);
            setUp(mUrlList, mCache, mCachePath, mTitle);
        }
    }

    @Override
    public void onAutoCompletion() {
        // Any pending switch manager is discarded first. Only the last listener is cleared here,
        // and the onAutoComplete callback fires only while this player is the manager's current
        // listener.
        releaseTmpManager();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // Resets to the normal state and zeroes the stored video size. When not fullscreen, both
        // manager listeners are cleared.
        releaseTmpManager();
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
    }

    private void releaseTmpManager() {
        if (mTmpManager != null) {
            mTmpManager.releaseMediaPlayer();
            mTmpManager = null;
        }
    }

    @Override
    public void release() {
        // The delegate is released before the base player tears down its views.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.release();
        }
        super.release();
    }

    @Override
    public int getLayoutId() {
        if (mIfCurrentIsFullscreen) {
            return R.layout.fc_layout_full_player;
        }
        return R.layout.fc_layout_player;
    }


    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        mPlayerDelegate.hideCustomLoading();
        mPlayerDelegate.changeUiToNormal();
    }

    @Override
    protected void changeUiToPreparingShow() {
        // When video starts preparing, background music is paused so the two do not play together.
        super.changeUiToPreparingShow();
        mPlayerDelegate.showCustomLoading();
        mPlayerDelegate.changeUiToPreparingShow();
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        mPlayerDelegate.hideCustomLoading();
        // Orientation tracking is enabled only during playback. In list mode it is registered
        // under the video id, and mParam must be set for that lookup.
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
            if (isList) {
                PlayerOrientationManager.getInstance().putOrientation(mParam.getVideo_id(),
                        mOrientationEventListener);
            }

        }
        if (mParam != null) {
            // Each play start gets a fresh id, so the stop event in changeUiToCompleteShow reports
            // against the same id.
            mUUID = TrackUtils.createUUID();
            VideoUtils.playVideo(mParam.getVideo_id(), "视频", mUUID);
        }
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }

    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        mPlayerDelegate.hideCustomLoading();
        if (mParam != null) {
            VideoUtils.stopVideo(mParam.getVideo_id(), "视频", mUUID);
        }
    }

    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        mPlayerDelegate.hideCustomLoading();
        // Orientation tracking is disabled while paused, so rotating a paused video does not
        // change screen mode.
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable();
        }
        if (mPlayerDelegate != null && !TextUtils.isEmpty(pausePath) && mHadPlay) {
            mPlayerDelegate.showPauseAd(pausePath, pauseExternal);
        }

    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        // Both buffering variants show the loading indicator; the non-buffering changes hide it.
        super.changeUiToPlayingBufferingShow();
        mPlayerDelegate.showCustomLoading();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        mPlayerDelegate.showCustomLoading();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        mPlayerDelegate.hideCustomLoading();
    }

    public void setTimeAndCount(String count, String timeStr) {
        mPlayerDelegate.setTimeAndCount(count, timeStr);
    }

    /**
     * Collect and cast taps are passed to the listener set through setOnStartDanmuListener, and do
     * nothing if no listener is set.
     */
    protected void onStar(CheckBox mCollectLayout) {
        if (mOnClicksListener != null) {
            mOnClicksListener.onStar(mCollectLayout);
        }
    }

    protected void onDlna() {
        if (mOnClicksListener != null) {
            mOnClicksListener.onDlna();
        }
    }

    /**
     * Both share methods send the same item; onShare uses the context kept at construction, share
     * uses the view's current context.
     */
    protected void onShare() {
        VideoUtils.hookShare(mContext, mParam, "视频");
    }

    protected void share() {
        VideoUtils.hookShare(getContext(), mParam, "视频");
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Music is closed before the base class builds the fullscreen player. That player then
        // receives this one's fields, and the fullscreen tracking id is kept until
        // onBackFullscreen.
        closeMusicPlayer();
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        if (player instanceof FcPlayer) {
            FcPlayer sampleVideo = (FcPlayer) player;
            cloneMyParam(sampleVideo);
        }
        if (mParam != null) {
            mFULLUUID = TrackUtils.createUUID();
            VideoUtils.videoInFull(mParam.getVideo_id(), "视频", mFULLUUID);
        }


        return player;
    }

    @Override
    public void onBackFullscreen() {
        super.onBackFullscreen();
        openScreenListener = true;
        // The out-of-fullscreen event is sent only when an in-fullscreen id exists, and the id is
        // then cleared, so repeated calls report once.
        if (mParam != null && mFULLUUID != null) {
            VideoUtils.videoOutFull(mParam.getVideo_id(), "视频", mFULLUUID);
            mFULLUUID = null;
        }
        closeMusicPlayer();//当从全面屏退出时，关闭音乐
    }

    public interface OnOrientationState {
        void getState(boolean isFullScreen);
    }

    /**
     * 将自己的参数 赋值给Clone的去
     */
    private void cloneMyParam(FcPlayer sampleVideo) {
        sampleVideo.setParam(mParam);
        sampleVideo.setOnStartDanmuListener(mOnClicksListener);
        sampleVideo.setPauseAd(pausePath, pauseExternal);
        sampleVideo.setWaterPath(waterPath, waterExternal);
        sampleVideo.mSourcePosition = mSourcePosition;
        sampleVideo.mListItemRect = mListItemRect;
        sampleVideo.mListItemSize = mListItemSize;
        sampleVideo.mType = mType;
        sampleVideo.mUrlList = mUrlList;
        sampleVideo.mTypeText = mTypeText;
        if (sampleVideo.mSwitchSize != null) {
            sampleVideo.mSwitchSize.setText(mTypeText);
            if (mTypeText != null && mUrlList.size() > 1) {
                sampleVideo.mSwitchSize.setVisibility(View.VISIBLE);
            } else {
                sampleVideo.mSwitchSize.setVisibility(View.GONE);
            }
        }
    }

    public void setOnStartDanmuListener(OnClicksListener mOnClicksListener) {
        this.mOnClicksListener = mOnClicksListener;
    }

    /**
     * Before init has created the delegate, the item is only stored here; after that the delegate
     * receives it too.
     */
    public void setParam(VideoItem detail) {
        mParam = detail;
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setParam(detail);
        }
    }


    public void setPauseAd(String pausePath, String pauseExternal) {
        this.pausePath = pausePath;
        this.pauseExternal = pauseExternal;
    }

    public void setWaterPath(String waterPath, String waterExternal) {
        this.waterPath = waterPath;
        this.waterExternal = waterExternal;
        // The watermark is shown as soon as a non-empty path is set and a delegate exists.
        if (mPlayerDelegate != null && !TextUtils.isEmpty(this.waterPath)) {
            mPlayerDelegate.showWaterAd(this.waterPath, waterExternal);
        }
    }

    private void showSwitchDialog() {
        if (mHadPlay) {
            SwitchVideoTypeDialog switchVideoTypeDialog = new SwitchVideoTypeDialog(getContext());
            // The dialog passes the index the user chose to resolveStartChange.
            switchVideoTypeDialog.initList(mUrlList, this::resolveStartChange);
            switchVideoTypeDialog.show();
        }
    }

    /**
     * Picking the current index only shows a toast. Any other index is acted on only while playing
     * or paused; in other states the choice is dropped. Example: playing index 0 and choosing 2
     * sets mPreSourcePosition to 0 and mSourcePosition to 2. A temporary manager then prepares
     * entry 2's URL, onPrepared starts it and seeks it to the current position, and onSeekComplete
     * swaps it in.
     */
    private void resolveStartChange(int position) {
        String name = mUrlList.get(position).getName();
        if (mSourcePosition != position) {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                mPlayerDelegate.showCustomLoading();
                String url = mUrlList.get(position).getUrl();
                cancelProgressTimer();
                hideAllWidget();
                mPreSourcePosition = mSourcePosition;
                isChanging = true;
                mTypeText = name;
                mSwitchSize.setText(name);
                if (mTypeText == null) mSwitchSize.setVisibility(View.GONE);
                mSourcePosition = position;
                // The temporary manager reports to gsyMediaPlayerListener, not to this view, so
                // its events drive only the switch and do not change the view's own state.
                mTmpManager = GSYVideoManager.tmpInstance(gsyMediaPlayerListener);
                mTmpManager.initContext(getContext().getApplicationContext());
                // This must run before prepare, because prepare reads mUrl, and this call sets
                // mUrl to the new source's URL.
                resolveChangeUrl(mCache, mCachePath, url);
                mTmpManager.prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);
                changeUiToPlayingBufferingShow();
            }
        } else {
            Toast.makeText(getContext(), "已经是 " + name, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The URL and cache fields are written only while a temporary manager is set, so calls outside
     * a switch leave them unchanged.
     */
    private void resolveChangeUrl(boolean cache, File cachePath, String url) {
        if (mTmpManager != null) {

            mCache = cache;
            mCachePath = cachePath;
            mOriginUrl = url;
            mUrl = url;
        }

    }


    /**
     * Listener for the temporary manager; only the prepared, seek-complete and error events act.
     */
    private GSYMediaPlayerListener gsyMediaPlayerListener = new GSYMediaPlayerListener() {
        @Override
        public void onPrepared() {
            if (mTmpManager != null) {
                mTmpManager.start();
                // The new player starts and then seeks to the position of the still-playing main
                // player, so playback continues from the same point.
                mTmpManager.seekTo(getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onAutoCompletion() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onSeekComplete() {
            if (mTmpManager != null) {
                // The old global manager is kept first, then the temporary one becomes global and
                // takes over both listeners. The surface moves from old to new before the old
                // player is released, so the picture changes without a gap.
                GSYVideoBaseManager videoManager = GSYVideoManager.instance();
                GSYVideoManager.changeManager(mTmpManager);
                mTmpManager.setLastListener(videoManager.lastListener());
                mTmpManager.setListener(videoManager.listener());
                videoManager.setDisplay(null);
                Debuger.printfError("**** showDisplay onSeekComplete ***** " + mSurface);
                Debuger.printfError("**** showDisplay onSeekComplete isValid***** " + mSurface.isValid());
                mTmpManager.setDisplay(mSurface);
                changeUiToPlayingClear();
                resolveChangedResult();
                videoManager.releaseMediaPlayer();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // The old index is restored and the temporary player released. The posted block runs
            // on the view's thread; mTmpManager is still set there, so resolveChangedResult
            // restores the label and URL of the previous source before clearing it.
            mSourcePosition = mPreSourcePosition;
            if (mTmpManager != null) {
                mTmpManager.releaseMediaPlayer();
            }
            post(() -> {
                resolveChangedResult();
                Toast.makeText(mContext, "change Fail", Toast.LENGTH_LONG).show();
            });
        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onVideoSizeChanged() {

        }

        @Override
        public void onBackFullscreen() {

        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoResume() {

        }

        @Override
        public void onVideoResume(boolean seek) {

        }
    };

    /**
     * Ends a switch, whether it worked or failed: re-enables the button, sets the label and URL
     * from mSourcePosition, drops the temporary manager and hides loading.
     */
    private void resolveChangedResult() {
        isChanging = false;
        String name = mUrlList.get(mSourcePosition).getName();
        String url = mUrlList.get(mSourcePosition).getUrl();
        mTypeText = name;
        mSwitchSize.setText(name);
        if (mTypeText == null) mSwitchSize.setVisibility(View.GONE);
        resolveChangeUrl(mCache, mCachePath, url);
        mTmpManager = null;
        mPlayerDelegate.hideCustomLoading();

    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        // Only detaches the display here, and returns true to report the surface as released.
        setDisplay(null);
        return true;
    }

    @Override
    protected void showWifiDialog() {
        // Only the first call across all players shows the dialog; later calls start playback
        // directly. The flag is cleared whether or not the dialog was shown.
        if (sShowWifi) {
            super.showWifiDialog();
        } else {
            startPlayLogic();
        }
        sShowWifi = false;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // The thumbnail is hidden once the surface reports an update.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == View.VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // For the thumbnail, only requests to show it reach the base class; hiding it is left to
        // the surface callbacks.
        if (view == mThumbImageViewLayout) {
            if (visibility == VISIBLE) {
                super.setViewShowState(view, visibility);
            }
        } else {
            super.setViewShowState(view, visibility);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For renderers other than texture, the thumbnail is hidden as soon as the surface is
        // available; the texture renderer waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == View.VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    public void hidePauseAD() {
        mPlayerDelegate.hidePauseAD();
    }

    public void closeMusicPlayer() {
        // Stops the background music service and hides its floating view in the activity found
        // from this view's context.
        if (MusicPlayer.isInitialize()) {//停止后台播放器
            MusicPlayer.getInstance().closePlayService();
            MusicPlayer.getInstance().hideFloatingView(UIUtils.scanForActivity(getContext()));
        }
    }
}
