/*
 * Runs a live broadcast screen: HwPublisher captures the camera and microphone and pushes H.264
 * over RTMP to a URL taken from the intent, while start, close and end events are reported to a
 * backend. Pressing start sets mIsStart and calls startPush, which restarts capture and
 * publishing, reports operation 1, and begins a once-per-second Handler tick. The tick updates the
 * elapsed time and shows an end dialog once the clock passes mEndTime. Closing through the button
 * or back key confirms and sends operation 2, and the end dialog sends operation 3. After a
 * successful report exit forces portrait and finishes. An RTMP disconnect before mEndTime offers a
 * reconnect through startPush. A single tap focuses the camera and a pinch steps the zoom.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.ui.FocusImageView;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.huawei.publishsdk.HwCameraView;
import com.huawei.publishsdk.HwEncodeHandler;
import com.huawei.publishsdk.HwPublisher;
import com.huawei.publishsdk.HwRecordHandler;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;
import java.util.Locale;

public class HwLivePushActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImvStart;
    private HwPublisher mPublisher;
    private HwCameraView mCameraView;
    private TextView mTvPushTime;
    private ScaleGestureDetector mScaleDetector; // 缩放手势检测
    private FocusImageView mFocusView;
    /**
     * Set on a first-finger down and cleared when a second finger lands, so that a lift counts as
     * a focus tap only for single-finger touches.
     */
    public boolean mIsFocus;
    /**
     * Set true on the first start press and never cleared in this class. After that, the start
     * button opens the close dialog.
     */
    private boolean mIsStart;
    /**
     * Holds the backend report subscriptions; cleared in onDestroy.
     */
    private Disposables mDisposables = new Disposables();
    private String mPublisherUrl;
    private int mLiveId;
    /**
     * Counts timer ticks, one per second, shown as elapsed broadcast time. It is not reset on
     * reconnect.
     */
    public int mTimeCount = 0;

    /**
     * End time in epoch milliseconds. If the extra is missing it is 0, so the first tick shows the
     * end dialog and disconnect prompts never appear.
     */
    private long mEndTime;
    /**
     * Created with the activity on the main thread, so ticks run there and may touch views.
     */
    private Handler mTimeHandler = new Handler(new HandlerCallback());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_live_push);
        //设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //跟随传感器旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        mPublisherUrl = getIntent().getStringExtra("stream_publish_url");
        mLiveId = getIntent().getIntExtra("live_id", 0);
        mEndTime = getIntent().getLongExtra("end_time", 0);

        mCameraView = (HwCameraView) findViewById(R.id.camera_view);
        mTvPushTime = (TextView) findViewById(R.id.tm_push_controll_time);
        ImageView imvSwitch = (ImageView) findViewById(R.id.switch_camera);
        ImageView imvClose = (ImageView) findViewById(R.id.close_this);
        mImvStart = (ImageView) findViewById(R.id.start);
        mFocusView = (FocusImageView) findViewById(R.id.focusImageView);


        mImvStart.setOnClickListener(this);
        imvSwitch.setOnClickListener(this);
        imvClose.setOnClickListener(this);

        // Created before initPush, because option can show it at any time after that.
        mLoadingDialog = new LoadingDialog(this);
        initPush();
    }

    /**
     * Turns seconds into mm:ss, adding an hh: prefix only when there is at least one full hour.
     * For example, 125 gives 02:05 and 3725 gives 01:02:05.
     */
    private String getTime(int duration) {
        StringBuilder stringBuilder = new StringBuilder();
        int seconds = duration % 60;
        int minutes = duration / 60;
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        if (hours > 0) {
            stringBuilder.append(String.format(Locale.CHINESE, "%02d", hours));
            stringBuilder.append(":");
        }
        stringBuilder.append(String.format(Locale.CHINESE, "%02d", minutes));
        stringBuilder.append(":");
        stringBuilder.append(String.format(Locale.CHINESE, "%02d", seconds));
        return stringBuilder.toString();
    }

    private void initPush() {

        // h264 encoding
        String videoType = MediaFormat.MIMETYPE_VIDEO_AVC;
        // create the publisher on the camera view
        mPublisher = new HwPublisher(this, mCameraView, null, false);

        // set the encode handler and its callback listener
        mPublisher.setEncodeHandler(new HwEncodeHandler(new EncodeListener()), videoType);

        // set the rtmp handler and its callback listener
        mPublisher.setRtmpHandler(new RtmpHandler(new RtmpListener()), videoType);

        // set record type and callback listener
        mPublisher.setRecordHandler(new HwRecordHandler(new RecordListener()));

        //set the video input format resolution
        mPublisher.setPreviewResolution(1280, 720);
        //set the video output format resolution.
        mPublisher.setOutputResolution(720, 1280);

        // Preview is captured at 1280x720 and output at 720x1280, an upright portrait frame, in HD
        // mode at 15 frames per second.
        mPublisher.setVideoHDMode();
        mPublisher.setVfps(15);

        // Starts preview and microphone capture only. Nothing is sent until startPush calls
        // startPublish.
        mPublisher.startCamera();
        mPublisher.startAudioRecord();


        mPublisher.setStatisticEnable(true);

        // Autofocus results drive the focus indicator through autoFocusCallback.
        mCameraView.setAutoFocusCallback(autoFocusCallback);

        // Pinch gestures reach this detector through onTouchEvent.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

    }

    /**
     * onClick sets mIsStart before calling this method, so even the first start runs the stop
     * calls. A reconnect therefore always restarts from a stopped publisher.
     */
    private void startPush() {
        if (mIsStart) {
            mPublisher.stopPublish();
            mPublisher.stopRecord();
        }
        mPublisher.startCamera();
        mPublisher.startAudioRecord();
        mPublisher.startPublish(mPublisherUrl);
        // Reports operation 1 to the backend. A failure of this report is only logged and does not
        // stop the stream.
        option(1);
        // Clearing pending ticks first ensures that a reconnect never leaves two one-second chains
        // running.
        mTimeHandler.removeMessages(1);
        mTimeHandler.sendEmptyMessage(1);
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.start) {
            if (mIsStart) {
                showClose();
            } else {
                mIsStart = true;
                mImvStart.setImageResource(R.mipmap.live_push_stop);
                startPush();
            }
        } else if (id == R.id.close_this) {
            showClose();
        } else if (id == R.id.switch_camera) {
            int cameraNums = Camera.getNumberOfCameras();
            // Cycles to the next camera id. With two cameras, id 1 wraps back to 0.
            mPublisher.switchCameraFace((mPublisher.getCamraId() + 1) % cameraNums);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recording resumes only if a broadcast was started, but the camera preview always
        // restarts.
        if (mIsStart) {
            mPublisher.resumeRecord();
        }
        mPublisher.startCamera();
    }

    @Override
    protected void onPause() {
        // Pausing mirrors onResume: recording pauses only when live, and the camera is always
        // released.
        if (mIsStart) {
            mPublisher.pauseRecord();
        }
        mPublisher.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped and report subscriptions cancelled before the publisher is
        // torn down. This stops callbacks from touching released objects.
        mTimeHandler.removeCallbacksAndMessages(null);
        mDisposables.clear();
        if (null != mPublisher) {
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            mPublisher.stopAudioRecord();
            mPublisher.stopCamera();
            mPublisher.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Publishing stops so the new orientation can be applied. It restarts only if a broadcast
        // was already running.
        mPublisher.stopPublish();
        mPublisher.stopRecord();
        mPublisher.setScreenOrientation(newConfig.orientation);

        if (mIsStart) {
            startPush();
        }
    }

    /**
     * 关闭直播
     */
    private void showClose() {
        // Built once and reused. Confirming sends operation 2, whose success path closes the
        // screen.
        if (mCloseDialog == null) {
            mCloseDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("立即结束直播？")
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        option(2);
                    })
                    .create();
        }

        // The isShowing check stops repeated presses from stacking the dialog.
        if (!mCloseDialog.isShowing()) {
            mCloseDialog.show();
        }
    }

    private LoadingDialog mLoadingDialog;
    private AlertDialog mCloseDialog;
    private AlertDialog mEndDialog;
    private AlertDialog mDisconnectDialog;


    /**
     * Shown by the timer once the end time is reached. Confirming sends operation 3, which exits
     * whether the report succeeds or fails.
     */
    private void showEnd() {
        if (mEndDialog == null) {
            mEndDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("直播已结束")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        option(3);
                    })
                    .create();
        }

        if (!mEndDialog.isShowing()) {
            mEndDialog.show();
        }
    }

    //断连弹窗
    private void showDisconnected() {
        long currentTime = System.currentTimeMillis();
        // Disconnects at or after the end time are ignored, because the timer's end flow handles
        // that case.
        if (currentTime < mEndTime) {
            if (mDisconnectDialog == null) {
                // Not cancelable, so the user must choose between exiting and reconnecting.
                mDisconnectDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("直播已断开，是否重连？")
                        .setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                            exit();
                        })
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            startPush();
                        })
                        .create();
            }

            if (!mDisconnectDialog.isShowing()) {
                mDisconnectDialog.show();
            }
        }
    }

    /**
     * 操作直播
     */
    private void option(int operation) {
        //关闭和结束要有loading
        if (operation == 2 || operation == 3) {
            mLoadingDialog.show();
        }

        // The V1 endpoint is the default. The V2 endpoint, which also sends config.header,
        // replaces it only when config.liveVersion is exactly "V2".
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);

        Observable<LiveOnOffRep> observable = Api.getInstance().service.openOffLive(ServerConfig.getUserId(this), mLiveId, operation);

        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().openOffLiveV2(config.header, ServerConfig.getUserId(this), mLiveId, operation);
        }

        // The request runs on the IO scheduler and results come back on the main thread, where
        // dialogs and finish are used.
        Disposable d = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveOnOffRep -> {
                    if (operation == 1) { //开启直播打印日志
                        Log.d("test", "开启直播");
                    } else if (operation == 2 || operation == 3) {
                        mLoadingDialog.dismiss();
                        ToastUtil.showToast("直播已完成");
                        exit();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mLoadingDialog.dismiss();
                    if (operation == 3) {
                        exit();
                    }
                });
        // Kept so that onDestroy can cancel an in-flight report.
        mDisposables.add(d);
    }

    private void exit() {

        int orientation = getRequestedOrientation();
        // Forces portrait before leaving. finish is posted 200 ms later through mImvStart's
        // message queue.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mImvStart.postDelayed(this::finish, 200);
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it goes through the same confirmation as the close button.
        showClose();
    }

    private class EncodeListener implements HwEncodeHandler.HwEncodeListener {

        @Override
        public void onNetworkWeak() {
        }

        @Override
        public void onNetworkResume() {
        }

        @Override
        public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        }
    }

    private class RtmpListener implements RtmpHandler.RtmpListener {

        @Override
        public void onRtmpConnecting(String s) {
        }

        @Override
        public void onRtmpConnected(String s) {
        }

        @Override
        public void onRtmpVideoStreaming() {
        }

        @Override
        public void onRtmpAudioStreaming() {
        }

        @Override
        public void onRtmpStopped() {
        }

        /**
         * The only RTMP callback that changes the flow: it may offer a reconnect.
         */
        @Override
        public void onRtmpDisconnected() {
            //断开弹窗
            showDisconnected();
        }

        @Override
        public void onRtmpVideoFpsChanged(double fps) {
        }

        @Override
        public void onRtmpVideoBitrateChanged(double bitrate) {
        }

        @Override
        public void onRtmpAudioBitrateChanged(double bitrate) {
        }

        @Override
        public void onRtmpSocketException(SocketException e) {
        }

        @Override
        public void onRtmpIOException(IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
            e.printStackTrace();
        }

        @Override
        public void onRtmpIllegalStateException(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class RecordListener implements HwRecordHandler.HwRecordListener {

        @Override
        public void onRecordPause() {
        }

        @Override
        public void onRecordResume() {
        }

        @Override
        public void onRecordStarted(String s) {
        }

        @Override
        public void onRecordFinished(String s) {
        }

        @Override
        public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        }

        @Override
        public void onRecordIOException(IOException e) {
        }
    }

    /**
     * Zoom steps are in the publisher's integer zoom units, one unit per scale event.
     */
    private static final int ZOOM_IN = 1;
    private static final int ZOOM_OUT = 0;
    private static final int ZOOM_DELTA = 1;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The cast truncates the factor. 1.05 becomes 1 and zooms in, 0.95 becomes 0 and zooms
            // out, and 2.0 or more matches neither and leaves the zoom unchanged.
            int mScaleFactor = (int) detector.getScaleFactor();
            if (mPublisher != null) {
                int zoom = mPublisher.getZoom();
                if (mScaleFactor == ZOOM_IN && zoom < (mPublisher.getMaxZoom())) {
                    //zoom in
                    zoom += ZOOM_DELTA;
                } else if (mScaleFactor == ZOOM_OUT && zoom > 0) {
                    //zoom out
                    zoom -= ZOOM_DELTA;
                }
                // Called on every scale event, even when the zoom has not changed. The 0 and
                // getMaxZoom bounds are checked above.
                mPublisher.setZoom(zoom);
            }
            return true;
        }
    }

    /**
     * Switches the focus indicator to its success or failure state after each autofocus attempt.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                mFocusView.onFocusSuccess();
            } else {
                mFocusView.onFocusFailed();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the pinch detector first, so the zoom works whether or not a focus
        // tap follows.
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }

        // Masking removes the pointer index bits, so a second finger's down reads as
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsFocus = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsFocus = false;
                break;
            case MotionEvent.ACTION_UP:
                // The lift point in view coordinates is used both for the indicator and as the
                // publisher's focus point.
                Point point = new Point((int) event.getX(), (int) event.getY());
                if (mIsFocus) {
                    mFocusView.startFocus(point);
                    if (mPublisher != null) {
                        mPublisher.setFocus(point);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick adds one second, redraws the time and schedules the next tick 1000 ms
            // later. The chain stops at mEndTime and the end dialog is shown.
            if (msg.what == 1) {
                mTimeCount++;
                mTvPushTime.setText(getTime(mTimeCount));
                //检测时间，结束则结束
                long currentTime = System.currentTimeMillis();
                if (currentTime >= mEndTime) {
                    showEnd();
                } else {
                    mTimeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return true;
        }
    }
}
