/*
 * Shares one-shot AMap location fixes among callers. The first call starts a single high-accuracy
 * fix; later calls made while it runs only queue their listener. The fix, or a 10-second timeout
 * posted on the Handler, is delivered to every queued listener at once, and then the client is
 * torn down. The Handler is created on whichever thread first calls getInstance, so that thread
 * needs a Looper.
 */
package com.pelnelix.ventures.tm_qing_news.lbs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class LbsHelper {
    /**
     * True from the start of a fix until listeners are notified; it decides whether a call starts
     * a client or just waits.
     */
    private boolean mLocation;
    private AMapLocationClient mLocationClient;
    private CopyOnWriteArrayList<AMapLocationListener> mLocationListeners= new CopyOnWriteArrayList<>();
    private Handler mLocationHandler = new Handler();
    private Runnable mWatcherTask = () -> {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // Listeners receive null when no fix arrived within WATCH_TIME.
        notifyListener(null);
    };

    private static final long WATCH_TIME = 1000*10;
    private static final long HTTP_TIME_OUT = 1000*8;

    private LbsHelper() {
    }

    public static LbsHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void location(Context context, AMapLocationListener listener) {
        // A null context drops the request without adding or calling the listener.
        if (context != null) {
            mLocationListeners.add(listener);
            if (mLocation) {
                Log.e("TAGTAG", "正在定位当中,等待定位完成");
            } else {
                if (mLocationClient!=null){
                    mLocationClient.stopLocation();
                }

                mLocation=true;
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setOnceLocation(true);
                option.setOnceLocationLatest(true);
                option.setHttpTimeOut(HTTP_TIME_OUT);
                mLocationClient = new AMapLocationClient(context.getApplicationContext());
                mLocationClient.setLocationListener(aMapLocation -> {
                    // A delivered fix cancels the timeout, so listeners are not called a second
                    // time with null.
                    mLocationHandler.removeCallbacks(mWatcherTask);
                    Log.e("TAGTAG", "定位完成");
                    notifyListener(aMapLocation);
                });
                mLocationClient.setLocationOption(option);
                mLocationClient.startLocation();
                mLocationHandler.postDelayed(mWatcherTask, WATCH_TIME);
            }
        }
    }

    private void notifyListener(AMapLocation aMapLocation) {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        for (AMapLocationListener aMapLocationListener : mLocationListeners) {
            aMapLocationListener.onLocationChanged(aMapLocation);
        }
        // Clearing after delivery gives each queued listener one callback per fix.
        mLocationListeners.clear();
        mLocation = false;
    }

    /**
     * Cancels the fix without notifying queued listeners; they stay in the list and are called
     * together with the next fix.
     */
    public void destroy() {
        mLocationHandler.removeCallbacks(mWatcherTask);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocation = false;
    }

    private static class Holder {
        private static final LbsHelper INSTANCE = new LbsHelper();
    }
}
