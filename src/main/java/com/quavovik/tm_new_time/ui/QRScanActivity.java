/*
 * Scans a QR code with the camera view, hands the result back through the default EventBus as a
 * QREvent, then closes. The camera starts in onCreate and onResume and stops in onPause and
 * onDestroy, and spotting starts on resume. A decoded result stops the camera and spotting and
 * posts the code. The back button posts an empty result instead. Both events carry the timeStamp
 * read from the launching intent.
 */
package com.quavovik.tm_new_time.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;

import org.greenrobot.eventbus.EventBus;

public class QRScanActivity extends TMActivity implements QRCodeView.Delegate, View.OnClickListener {

    private TextView tvFlashLight, tvGallery, tvqrCode;
    private ImageView ivBack;
    private ZXingView mZXingView;
    private boolean isFlightOn;
    /**
     * Copied from the intent extra "timeStamp" and echoed unchanged in every QREvent; it is -1
     * when the extra is absent.
     */
    private long timeStamp = -1;
    /**
     * Its handleMessage only defers to super; it is used just to delay the retry in
     * onScanQRCodeSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrscan_activity);
        ivBack = (ImageView) findViewById(R.id.nt_iv_back);
        mZXingView = (ZXingView) findViewById(R.id.zxingview);

        mZXingView.setDelegate(this);
        // The camera starts here and again in onResume; spotting starts only in onResume, which
        // follows onCreate.
        mZXingView.startCamera();
        ivBack.setOnClickListener(this);
        timeStamp = getIntent().getLongExtra("timeStamp", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onPause() {
        // The camera stops before super.onPause, and onResume starts it again together with
        // spotting.
        mZXingView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZXingView.stopCamera();
        mZXingView.onDestroy();
    }


    @Override
    public void onScanQRCodeSuccess(final String result) {
        Log.i("mZXingView", "onScanQRCodeSuccess: " + result);
        vibrate();
        // This work runs on the UI thread because it stops the camera, finishes the activity and
        // may post to handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result counts as a failed read: spotting restarts after 3000 ms and the
                // activity stays open.
                if (result != null) {
                    mZXingView.stopCamera();
                    mZXingView.stopSpot();
                    resolveQrCode(result);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mZXingView.startSpotAndShowRect();
                        }
                    }, 3000);
                }
            }
        });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("mZXingView", "onScanQRCodeOpenCameraError: ");
    }

    private void resolveQrCode(String code) {
        QREvent qrEvent = new QREvent();
        qrEvent.setResult(code);
        qrEvent.setTimeStamp(timeStamp);
        // Posted before finish, so subscribers get the code while this activity is closing.
        EventBus.getDefault().post(qrEvent);
        finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms on every callback, null or not, since vibrate runs before the null
        // check.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        if (v.getId() == R.id.nt_iv_back) {
            QREvent qrEvent = new QREvent();
            // An empty string marks a cancel, which keeps it apart from a decoded code while
            // reusing the same event type.
            qrEvent.setResult("");
            qrEvent.setTimeStamp(timeStamp);
            EventBus.getDefault().post(qrEvent);
            finish();
        }
    }
}
