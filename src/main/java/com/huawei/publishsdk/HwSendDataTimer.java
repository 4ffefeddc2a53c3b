package com.huawei.publishsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The push statistics, once a period while publishing. There is no statistics server here, so each
 * period writes the push address and the time it has run to the log.
 */
public class HwSendDataTimer {
    private static final String TAG = "HwSendDataTimer";
    private static HwSendDataTimer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private long mPeriod;
    private long mBegin;

    private final Runnable mSend = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "publishing " + HwPublisher.mRtmpUrl + " for " + (System.currentTimeMillis() - mBegin) + " ms");
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public static synchronized HwSendDataTimer getInstance() {
        if (sInstance == null) {
            sInstance = new HwSendDataTimer();
        }
        return sInstance;
    }

    public void start(Context context, long period) {
        mContext = context.getApplicationContext();
        mPeriod = period;
    }

    public void begin() {
        mHandler.removeCallbacks(mSend);
        mBegin = System.currentTimeMillis();
        mHandler.postDelayed(mSend, mPeriod);
    }

    public void stop() {
        mHandler.removeCallbacks(mSend);
    }
}
