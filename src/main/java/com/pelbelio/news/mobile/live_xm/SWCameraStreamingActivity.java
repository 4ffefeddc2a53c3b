/*
 * Runs a live camera push session. onCreate wires the views, then pushStreaming builds the
 * encoding profile and camera setting, prepares a MediaStreamingManager with software codecs, and
 * reports the live as opened through option(1). Pushing only begins when the start button is
 * pressed after the manager reports READY. From then on the orientation is locked and TimeHandler
 * ticks once a second, updating the elapsed-time label and showing the end dialog once endTime
 * passes. Closing, reaching the end time or declining a reconnect leads to option or exit, and
 * exit forces portrait and finishes.
 */
package com.pelbelio.news.mobile.live_xm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.ui.CameraPreviewFrameView;
import com.pelbelio.news.mobile.live_xm.ui.RotateLayout;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Receives streaming state changes as a StreamingStateChangedListener and handles every button
 * click in one onClick that switches on the view id.
 */
public class SWCameraStreamingActivity extends Activity implements StreamingStateChangedListener,View.OnClickListener {
    private MyOrientationListener orientationListener;
    ImageView switchCamera;
    ImageView closeThis;
    private ImageView startImv;

    /**
     * Set only when the manager reports READY. Until then the start button, tap-to-focus and zoom
     * changes are refused.
     */
    private boolean isReady_;

    private RotateLayout mRotateLayout;


    /**
     * Created on the main thread in onCreate, so ticks sent from the streaming thread still run on
     * the UI thread.
     */
    TimeHandler handler;//推流时长计算
    private AlertDialog closeDialog;
    private  AlertDialog disconnectDialog;//断开的时候显示
    private  AlertDialog endDialog;//到结束时间时显示
    /**
     * Becomes true on the first start press. Later presses of the same button ask to close
     * instead, and onResume checks it to offer a reconnect.
     */
    private boolean isStart;//是否已经开始

    private  LoadingDialog loadingDialog;


    private CameraPreviewFrameView cameraPreviewFrameView;
    public  TextView pushTimeTv;//推流时长
    /**
     * Elapsed seconds, raised by one on each TimeHandler tick and never reset here.
     */
    public  int timeCount = 0;
    /**
     * Sent to the server in every option call; it is 0 when the intent carries no live_id.
     */
    int live_id;//直播id

    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile mProfile;
    private String publishURLFromServer;//推流地址

    private  CameraStreamingSetting setting;

    /**
     * Holds each option subscription so that onDestroy can clear them together.
     */
    private Disposables disposables = new Disposables();
    private SeekBar butif_seekbar;
    private TextView tv_buty_title;
    /**
     * Each level is kept between 0.0 and 1.0, which is the seek bar progress divided by 100. All
     * three start at 0.5, shown as progress 50.
     */
    private float mopi = 0.5f;
    private float meibai = 0.5f;
    private float hongrun = 0.5f;
    private int butyState = 1;//1:磨皮　2美白　3红润 4 调焦
    /**
     * Zoom as a fraction of mMaxZoom, which stays 0 until READY reads the camera's real maximum.
     */
    private float mCurrentZoom = 0.0f;
    private int mMaxZoom = 0;

    /**
     * Runs on the main looper and only carries the delayed hide of the seek bar.
     */
    private Handler handler1 = new Handler();

    /**
     * Hides the seek bar and its title. It is posted 5 s after showSeekBar and 3 s after the user
     * lets go of the bar.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (butif_seekbar.getVisibility() == View.VISIBLE){
                butif_seekbar.setVisibility(View.GONE);
                tv_buty_title.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Reports the click to AutoTrackerAgent before any handling.
        AutoTrackerAgent.onViewClick(v);
        int i = v.getId();
            if (i == R.id.switch_camera){
                // cameraFront flips on every press, whether or not a manager exists to switch.
                cameraFront = !cameraFront;
                if (mMediaStreamingManager != null){
                    mMediaStreamingManager.switchCamera();
                }


            }else if (i == R.id.close_this){
                showClose();
            }else if (i == R.id.start){
                if (!isReady_){
                    ToastUtil.showToast("正在初始化");
                }else{
                    if  (isStart){
                        showClose();
                    }else{
                        isStart = true;
                        startImv.setImageResource(R.mipmap.live_push_stop);
                        // Once streaming starts the orientation listener stops, so the screen
                        // stays in whatever orientation was requested at this moment.
                        orientationListener.disable();
                        int i2 = getRequestedOrientation();
                        // The encoding orientation follows the requested orientation: portrait
                        // encodes PORT, and every other value encodes LAND.
                        mProfile.setEncodingOrientation(i2== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? StreamingProfile.ENCODING_ORIENTATION.PORT : StreamingProfile.ENCODING_ORIENTATION.LAND);
                        mMediaStreamingManager.setStreamingProfile(mProfile);
                        // The manager is stopped and told the orientation before it is started, so
                        // the new profile is in effect when pushing begins.
                        mMediaStreamingManager.stopStreaming();

                            mMediaStreamingManager.notifyActivityOrientationChanged();
                            try {
                                // startStreaming runs on a new thread to keep the UI thread free.
                                // The tick it sends is handled on the main looper because handler
                                // was created there.
                                new Thread(()->{
                                    if (mMediaStreamingManager != null){
                                        mMediaStreamingManager.startStreaming();//开始推流
                                        handler.sendEmptyMessage(1);//进行计时
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                    }


                }

            }else if (i == R.id.tc_mopi){//磨皮
                // butyState decides which value the seek bar edits: 1, 2 and 3 are the three
                // beauty levels, and 4 is zoom.
                butyState = 1;
                showSeekBar(butyState);
            }else if (i == R.id.tc_meibai){//美白
                butyState = 2;
                showSeekBar(butyState);
            }else if (i == R.id.tc_hongrun){//红润
                butyState = 3;
                showSeekBar(butyState);
            }else if (i == R.id.tc_jiaoju){//调焦
                butyState = 4;
                showSeekBar(butyState);
            }
    }
    /**
     * Sets the seek bar to the stored level for state, for example mopi 0.35 becomes progress 35.
     * It removes any pending hide first, so each tap restarts the 5 s auto-hide.
     */
    private void showSeekBar(int state){
        handler1.removeCallbacks(runnable);
        butif_seekbar.setVisibility(View.VISIBLE);
        tv_buty_title.setVisibility(View.VISIBLE);
        switch (state){
            case 1://磨皮
                tv_buty_title.setText("美颜程度:"+ mopi);
                butif_seekbar.setProgress((int) (mopi*100));;
                break;
            case 2://美白
                butif_seekbar.setProgress((int) (meibai*100));;
                tv_buty_title.setText("美白程度:"+ meibai);
                break;
            case 3://红润
                butif_seekbar.setProgress((int) (hongrun*100));;
                tv_buty_title.setText("红润程度:"+ hongrun);
                break;
            case 4://焦距
                butif_seekbar.setProgress((int) (mCurrentZoom*100));;
                tv_buty_title.setText("焦距");
                break;
        }
        handler1.postDelayed(runnable,5000);
    }
    /**
     * Builds the confirm dialog once and reuses it. Confirming sends option(2), which finishes the
     * activity only after the server call succeeds.
     */
    private void showClose(){
        if (closeDialog == null){
            closeDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("立即结束直播？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    option(2);//操作直播开关
                }
            }).create();

        }
        if (!closeDialog.isShowing()){
            closeDialog.show();
        }
    }
    /**
     * Shown by TimeHandler when the end time is reached. Confirming sends option(3), which exits
     * whether the call succeeds or fails.
     */
    private void showEnd(){//视频已经到结束时间

        if (endDialog == null){
            endDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("直播已结束").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    option(3);
                }
            }).create();

        }
        if (!endDialog.isShowing()){
            endDialog.show();
        }
    }



    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the close confirmation.
        showClose();
    }

    /**
     * Looks up the focus indicator once and hands it to the manager. It needs
     * mMediaStreamingManager to exist, and onSingleTapUp only calls it after READY.
     */
    protected void setFocusAreaIndicator() {
        if (mRotateLayout == null) {
            mRotateLayout = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
            mMediaStreamingManager.setFocusAreaIndicator(mRotateLayout, mRotateLayout.findViewById(R.id.focus_indicator));
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swcamera_streaming);
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = new LoadingDialog(this);

        orientationListener = new MyOrientationListener(this);
        // Enabled here so the requested orientation follows the device until streaming starts.
        orientationListener.enable();

        pushTimeTv = findViewById(R.id.tm_push_controll_time);
        switchCamera =  findViewById(R.id.switch_camera);
        closeThis = findViewById(R.id.close_this);
        startImv = findViewById(R.id.start);
        switchCamera.setOnClickListener(this);
        closeThis.setOnClickListener(this);
        startImv.setOnClickListener(this);




        cameraPreviewFrameView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(mOnCameraPreviewFrameViewListener);

        handler = new TimeHandler(new WeakReference<>(this));
        butif_seekbar = findViewById(R.id.butif_seekbar);
        findViewById(R.id.tc_mopi).setOnClickListener(this);
        findViewById(R.id.tc_meibai).setOnClickListener(this);
        findViewById(R.id.tc_hongrun).setOnClickListener(this);
        findViewById(R.id.tc_jiaoju).setOnClickListener(this);
        tv_buty_title = findViewById(R.id.tv_buty_title);

        // The publish URL, live id and end time all come from the intent. end_time is in epoch
        // milliseconds and is compared with System.currentTimeMillis. When it is missing it is 0,
        // so the first timer tick shows the end dialog and no reconnect dialog is ever offered.
        publishURLFromServer = getIntent().getStringExtra("stream_publish_url");
        live_id = getIntent().getIntExtra("live_id",0);
        endTime = getIntent().getLongExtra("end_time",0);

        butif_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 maps to 0.0 to 1.0; for example, 35 gives 0.35.
                float progres = progress *1.0f/100.0f;
                if (butyState == 1){
                    mopi = progres;
                    tv_buty_title.setText("美颜程度:"+ mopi);
                }else if (butyState == 2){
                    meibai = progres;
                    tv_buty_title.setText("美白程度:"+ meibai);
                }else if (butyState == 3){
                    hongrun =progres;
                    tv_buty_title.setText("红润程度:"+ hongrun);
                }else if (butyState == 4){
                    // Zoom is ignored before READY and on cameras without zoom, because mMaxZoom
                    // is only known after READY.
                    if (!isReady_ || !mMediaStreamingManager.isZoomSupported()) {
                        return;
                    }
                    mCurrentZoom = progres;
                    // Scales the fraction to the camera's range and clamps it; for example,
                    // mMaxZoom 30 and progress 50 give zoom 15.
                    int zoom = (int) (mMaxZoom * mCurrentZoom);
                    zoom = Math.min(zoom, mMaxZoom);
                    zoom = Math.max(0, zoom);
                    mMediaStreamingManager.setZoomValue(zoom);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide while the user drags, so the bar stays visible.
                handler1.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While dragging, only the fields change. All three beauty levels are pushed to
                // the manager together when the drag ends, and this also happens after a zoom
                // drag.
                mMediaStreamingManager.updateFaceBeautySetting(
                        new CameraStreamingSetting.FaceBeautySetting(mopi, meibai, hongrun));
                handler1.postDelayed(runnable,3000);
            }
        });
        // Prepares the manager and reports the live as opened; pushing itself waits for the start
        // button.
        pushStreaming();
    }
    private void pushStreaming(){
        try {



            // If setPublishUrl cannot parse the URL it throws URISyntaxException, which skips
            // creating the manager and the option(1) call below.
            mProfile = new StreamingProfile();
            mProfile.setVideoQuality(22)//视频质量
                    .setAudioQuality(21)//音频质量
                    .setEncodingSizeLevel(3)//分辨率
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)//编码模式：质量优先
                    .setPublishUrl(publishURLFromServer);// 设置视频推流地址


            setting = new CameraStreamingSetting();
            setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    .setContinuousFocusModeEnabled(true)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                    .setFocusMode("continuous-video")
                    .setBuiltInFaceBeautyEnabled(true)
                    .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(mopi, meibai, hongrun))
                    .setFocusMode("auto")
                    .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
            // Any earlier manager is destroyed first, so only one manager is kept.
            if (mMediaStreamingManager != null){
                mMediaStreamingManager.destroy();
            }
            mMediaStreamingManager = new MediaStreamingManager(this, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC); // soft codec


            // prepare takes the camera setting and profile. The READY state it later reports to
            // onStateChanged is what enables the start button.
            mMediaStreamingManager.prepare(setting, mProfile);
            mMediaStreamingManager.setStreamingStateListener(this);
            mMediaStreamingManager.setStreamingSessionListener(new StreamingSessionListener() {
                @Override
                public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizeList) {
                    return null;
                }

                @Override
                public int onPreviewFpsSelected(List<int[]> fpsRangeList) {
                    return 0;
                }

                @Override
                public boolean onRecordAudioFailedHandled(int err) {
                    return false;
                }

                // On a restart request the timer messages are cleared before streaming restarts,
                // so only one tick per second keeps running.
                @Override
                public boolean onRestartStreamingHandled(int err) {
                    Log.e("TestSW", "开始重连");
                    if (mMediaStreamingManager != null) {
                        handler.removeMessages(1);
                        mMediaStreamingManager.startStreaming();
                        handler.sendEmptyMessage(1);
                    }
                    return false;
                }
            });
            // Applies the current orientation before any streaming starts.
            mMediaStreamingManager.notifyActivityOrientationChanged();
            option(1);//开启直播
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
    /**
     * status 1 reports the live as opened, 2 a user close, and 3 the end time reached. The V2
     * endpoint with config.header is used only when the config's liveVersion is exactly "V2".
     * Results arrive on the main thread. Success on 2 or 3 exits, but a failure exits only for 3,
     * so a failed close keeps the session running.
     */
    private void option(final int status){//操作直播接口

         // Only the closing calls show the loading dialog; opening runs silently.
         if (status ==2 || status ==3){
             loadingDialog.show();
         }

        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        Observable<LiveOnOffRep> observable =  Api.getInstance().service.openOffLive(ServerConfig.getUserId(this), live_id,status);
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")){
            observable = Api2.getService().openOffLiveV2(config.header,ServerConfig.getUserId(this), live_id,status);
        }
        Disposable d = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LiveOnOffRep>() {
            @Override
            public void accept(LiveOnOffRep liveOnOffRep) {

                if (status == 1){//开启直播成功
                    Log.d("test","开启直播");
                }else   if (status== 2 || status == 3){
                    loadingDialog.dismiss();
                    ToastUtil.showToast("直播已完成");
                    exit();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable)  {
                throwable.printStackTrace();
                loadingDialog.dismiss();
                if (status == 3){
                    exit();
                }

            }
        });

        disposables.add(d);

    }



    /**
     * Wraps a string as a text/plain request body.
     */
    private static RequestBody toBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }


    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The manager is null if pushStreaming failed, and the catch absorbs the resulting
            // exception.
            mMediaStreamingManager.resume();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning to an already started session asks whether to reconnect, as long as the end
        // time has not passed.
        if (mMediaStreamingManager !=null && isStart){
            showDisconnected();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mMediaStreamingManager.pause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops orientation callbacks so they can no longer change the orientation or the profile
        // after destruction.
        if (orientationListener != null){
            orientationListener.disable();
        }
        if (mMediaStreamingManager != null){
            // Detaching the state listener first keeps late callbacks from reaching a destroyed
            // activity.
            mMediaStreamingManager.setStreamingStateListener(null);
        }


        if (mMediaStreamingManager != null){
            mMediaStreamingManager.destroy();
        }
       // Removes pending seek bar hides and timer ticks so nothing runs on the finished activity.
       handler1.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (mMediaStreamingManager != null){
            mMediaStreamingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        // Cases that touch the UI go through runOnUiThread, so these callbacks are handled as if
        // they may arrive off the main thread.
        switch (streamingState) {
            case READY://准备就绪
                isReady_ = true;
                // Read here because the camera's zoom range is only known once it is ready; the
                // zoom seek bar depends on it.
                mMaxZoom = mMediaStreamingManager.getMaxZoom();
                break;
            case SHUTDOWN:
                Log.d("test","推流结束");
                break;
            case IOERROR:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDisconnected();
                    }
                });
                break;
            case OPEN_CAMERA_FAIL:
                Log.d("test","OPEN_CAMERA_FAIL");
                break;
            case DISCONNECTED:
                // A disconnect before endTime only shows a reconnecting toast; after endTime
                // nothing is shown.
                long curTime = System.currentTimeMillis();
                if (curTime < endTime){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SWCameraStreamingActivity.this,"正在重新连接...",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case AUDIO_RECORDING_FAIL:
                Log.d("test","录制失败");
                break;
            default:
                break;
        }
    }
    private boolean cameraFront;

    /**
     * Session end in epoch milliseconds, taken from the end_time extra.
     */
    private long endTime;
    /**
     * Offers a reconnect only before endTime. The dialog cannot be cancelled by back or outside
     * taps. Cancel exits without telling the server, and confirm restarts streaming and the timer
     * after clearing pending ticks.
     */
    private void showDisconnected(){
        long curTime = System.currentTimeMillis();
        if (curTime < endTime){
            if (disconnectDialog== null){
                disconnectDialog = new AlertDialog.Builder(SWCameraStreamingActivity.this)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("直播已断开，是否重连？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exit();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.dismiss();
                                if (mMediaStreamingManager != null){
                                    handler.removeMessages(1);
                                    mMediaStreamingManager.startStreaming();
                                    handler.sendEmptyMessage(1);

                                }

                            }
                        }).create();
            }
            if (!disconnectDialog.isShowing()){
                disconnectDialog.show();
            }

        }
    }
    /**
     * Requests portrait unless it is already portrait, then finishes the activity 200 ms later
     * through a post on startImv.
     */
    private void   exit(){//返回
        int i = getRequestedOrientation();
        if (i != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        startImv.postDelayed(new Runnable() {
            @Override
            public void run() {
                    SWCameraStreamingActivity.this.finish();
            }
        },200);

    }


    private CameraPreviewFrameView.Listener mOnCameraPreviewFrameViewListener = new CameraPreviewFrameView.Listener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isReady_) {
                setFocusAreaIndicator();
                mMediaStreamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
                return true;
            }
            return false;
        }

        @Override
        public boolean onZoomValueChanged(float factor) {
            return false;
        }
    };
    /**
     * Maps the device angle in degrees to a requested orientation. Angles 0 to 44 (except 9) or
     * above 315 ask for portrait, 226 to 314 for landscape, and 46 to 134 for reverse landscape.
     * Exactly 45 or 315, 135 to 225 and the -1 reported for a flat device change nothing; for
     * example, 270 requests landscape.
     */
    private class MyOrientationListener extends OrientationEventListener {
        MyOrientationListener(Context context) {
            super(context);
        }

        public MyOrientationListener(Context context, int rate) {
            super(context,rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int requestedOrientation = SWCameraStreamingActivity.this.getRequestedOrientation();
            // -999 marks that no change is needed, so only a real change touches the profile.
            int newRequestedOrientation = -999;
            int i = requestedOrientation;
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                if (i != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != 9) {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            } else if (orientation > 225 && orientation < 315) {
                if (i != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    newRequestedOrientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else if (orientation > 45 && orientation < 135) {
                if (i != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    newRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }


            if (newRequestedOrientation != -999) {
                SWCameraStreamingActivity.this.setRequestedOrientation(newRequestedOrientation);
                // While a manager exists, the encoding orientation and profile follow each change.
                // This ends once streaming starts, because the listener is disabled then.
                if (mMediaStreamingManager != null && mProfile!= null) {
                    mProfile.setEncodingOrientation(newRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? StreamingProfile.ENCODING_ORIENTATION.PORT : StreamingProfile.ENCODING_ORIENTATION.LAND);
                    mMediaStreamingManager.setStreamingProfile(mProfile);
                    mMediaStreamingManager.notifyActivityOrientationChanged();
                }
            }

        }
    }
    @SuppressLint("HandlerLeak")
    static class TimeHandler extends Handler{
        private WeakReference<SWCameraStreamingActivity> mActivity;
        public TimeHandler(WeakReference<SWCameraStreamingActivity> activity) {
            mActivity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds a second and reschedules itself one second later until endTime. At
            // that point it shows the end dialog instead and stops.
            if (msg.what ==1){
                if (mActivity.get() != null){
                    SWCameraStreamingActivity swCameraStreamingActivity = mActivity.get();
                    swCameraStreamingActivity.timeCount ++;
                    swCameraStreamingActivity.pushTimeTv.setText(getTime(swCameraStreamingActivity.timeCount));
                    long curTime = System.currentTimeMillis();
                    if (curTime >= swCameraStreamingActivity.endTime){
                        swCameraStreamingActivity.showEnd();//显示视频结束
                    }else {
                        sendEmptyMessageDelayed(1,1000);
                    }
                }
            }
        }
        /**
         * Formats seconds as mm:ss, with an hh: prefix when hours are split out. For example, 125
         * gives 02:05, and 3725 gives m 62, then h 1 and m 2, so 01:02:05.
         */
        private String getTime(int second){
            StringBuffer sb = new StringBuffer();
            int m = second /60;
            int s = second % 60;
            int h = 0;
            if (m > 60){//时
                h = m /60;
                m = m % 60;
            }
            if (h > 0){
                sb.append(String.format("%02d",h));
                sb.append(":");
            }
            sb.append(String.format("%02d",m));
            sb.append(":");
            sb.append(String.format("%02d",s));
            return sb.toString();
        }
    }
}
