/*
 * Plays video for a news list item on top of GSYVideoPlayer's StandardGSYVideoPlayer, using its
 * own layout. A custom loading view is shown while preparing or buffering and hidden in every
 * other UI state. On return to the normal state the cover image is reloaded from the bound
 * Information, and the shared ServerConfig.itemPlayerPlaying flag follows the play, pause and
 * complete states. setParams binds the item. Starting by tap or by startAuto reports a view
 * through addVideoPlayNums, which uses videoId and network_request to send one request at a time
 * and only for a new video id. changeUiToNormal dereferences the bound item, so setParams has to
 * run before the player reaches that state.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import moe.codeest.enviews.ENDownloadView;

public class NewsItemPlayer extends StandardGSYVideoPlayer {


    /*图标*/
    private PlayerLoadingView loadingView;
    /**
     * The news item bound by setParams; it supplies the cover image URL and the video id that gets
     * counted.
     */
    private Information information;

    // 请求中标志
    private boolean network_request = false;
    /**
     * Id of the last video a view count was sent for. 0 means none yet, so the next
     * addVideoPlayNums call sends one.
     */
    private int videoId;

    public NewsItemPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        videoId = 0;
    }

    public NewsItemPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoId = 0;
    }

    public NewsItemPlayer(Context context) {
        super(context);
        videoId = 0;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Looked up after super.init, which inflates the layout given by getLayoutId. It stays
        // null if the layout lacks that id, which is why showLoading and hideLoading check for
        // null.
        loadingView = findViewById(R.id.loading_constom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tm_qing_news_item_player_layout;
    }

    /**
     * The back button is shown only in fullscreen and is removed from the layout (GONE) in the
     * list.
     */
    public void showBackIcon() {
        ImageView back = getBackButton();
        if (back != null) {
            if (mIfCurrentIsFullscreen) {
                back.setVisibility(VISIBLE);
            } else {
                back.setVisibility(GONE);
            }
        }
    }

    private void showLoading() {
        // Stops and hides first, so a repeated call restarts the animation instead of calling
        // start on one that is already running.
        hideLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stop();
        }
    }

    public void setParams(Information information) {
        this.information = information;
        // Resetting to 0 means a newly bound item is counted on its next start, even if it carries
        // the same video id as the previous one.
        this.videoId = 0;
    }

    @Override
    protected void clickStartIcon() {
        // Any tap that starts or resumes playback clears videoId first, so resuming after a pause
        // sends a fresh count for the same video. The superclass then handles the actual start or
        // pause.
        if (getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
            this.videoId = 0;
            addVideoPlayNums();
        }
        super.clickStartIcon();
    }

    /**
     * Unlike clickStartIcon, this keeps videoId, so auto-starting a video that was already counted
     * sends nothing. It then calls startButtonLogic directly, with no tap handling.
     */
    public void startAuto() {
        if (getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
            addVideoPlayNums();
        }
        super.startButtonLogic();
    }

    @Override
    protected void changeUiToPreparingShow() {
        showLoading();
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mLockScreen, GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ENDownloadView enDownloadView = ((ENDownloadView) mLoadingProgressBar);
            if (enDownloadView.getCurrentState() == ENDownloadView.STATE_PRE) {
                ((ENDownloadView) mLoadingProgressBar).start();
            }
        }
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ImageView mPlayerCover = ((ImageView) getThumbImageView());
        if (mPlayerCover != null) {
            // Glide reloads the cover from information.informationImg each time the UI returns to
            // normal, for example after playback completes or is reset.
            Glide.with(mPlayerCover).load(information.informationImg).into(mPlayerCover);
            setThumbImageView(mPlayerCover);
        }
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        hideLoading();
    }

    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        hideLoading();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        showLoading();
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        hideLoading();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        // Static flag shared with other code through ServerConfig. It is set true here and cleared
        // in changeUiToPauseShow and changeUiToCompleteShow; the error and clear states leave it
        // unchanged.
        ServerConfig.itemPlayerPlaying = true;
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        showLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        hideLoading();
        // On error the bottom progress bar is hidden, whereas the other show states make it
        // visible.
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }


    public void addVideoPlayNums() {
        // Does nothing until an item with video info is bound.
        if (information != null && information.videoInfo != null) {

            // Only one request is sent at a time. The flag is cleared in the success and error
            // callbacks.
            if (network_request) {
                return;
            }

            // videoId is updated before the request, so a failed request is not retried for the
            // same id until setParams or clickStartIcon resets it.
            if (videoId != information.videoInfo.videoId) {
                network_request = true;
                videoId = information.videoInfo.videoId;
                // Sends the user id, the video id and the "scan_num" field. The call runs on the
                // io scheduler and delivers its result on the main thread, so network_request is
                // only read and written on the main thread.
                Api.getInstance().service.incVideoNum(ServerConfig.getUserId(mContext), information.videoInfo.videoId, "scan_num")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseResult>() {
                            @Override
                            public void accept(BaseResult baseResult) throws Exception {
                                network_request = false;
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors are only printed, but the flag is still cleared so later
                                // ids can be counted.
                                network_request = false;
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }
}
