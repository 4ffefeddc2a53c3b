/*
 * Provides a lazily created singleton around two AMap location clients, one repeating and one
 * single-shot, and remembers the last successful fix. Both clients report through
 * ILocationListener, which stores any fix with error code 0 on the singleton before calling a
 * hook, so getLastLocation and isLocationSuccess reflect whichever client succeeded most recently.
 * Single-shot listeners remove themselves from the once client after their first result.
 */
package org.quavetor.app.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.socks.library.KLog;

import org.quavetor.app.context.DiscloseApplication;

/**
 * 定位管理,使用高德地图定位
 */

public class SyncLocationManager {

    private AMapLocationClient mCycleLocationClient;
    private AMapLocationClient mOnceLocationClient;
    private AMapLocation mLastLocation;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SyncLocationManager mInstance;

    public static SyncLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (SyncLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new SyncLocationManager();
                }
            }
        }
        return mInstance;
    }


    private SyncLocationManager() {
        init();
    }

    /**
     * Runs from the constructor; cycleLocationListener is already assigned because field
     * initializers run before the constructor body.
     */
    private void init() {
        mCycleLocationClient = new AMapLocationClient(DiscloseApplication.instance);
        mOnceLocationClient = new AMapLocationClient(DiscloseApplication.instance);
        mCycleLocationClient.setLocationOption(getLocationOption(false));
        mOnceLocationClient.setLocationOption(getLocationOption(true));
        // Only the repeating client gets a fixed listener here; the once client's listener is set
        // on each request.
        mCycleLocationClient.setLocationListener(cycleLocationListener);
    }

    private void setLastLocation(AMapLocation location) {
        mLastLocation = location;
    }

    public AMapLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * 请求一次定位
     */
    public void requestOnceLocation(OnceLocationListener listener) {
        KLog.e("开始定位");
        // A null listener is replaced by one with empty callbacks, so a successful fix is still
        // stored as the last location.
        mOnceLocationClient.setLocationListener(listener == null ? new SimpleLocationListener() : listener);
        mOnceLocationClient.startLocation();
    }

    /**
     * 请求持续定位
     */
    public void startCycleLocation() {
        mCycleLocationClient.startLocation();
    }

    /**
     * 停止持续定位
     */
    public void stopCycleLocation() {
        mCycleLocationClient.stopLocation();
    }

    private void unRegisterOnceListener(OnceLocationListener listener) {
        mOnceLocationClient.unRegisterLocationListener(listener);
    }

    public boolean isLocationSuccess() {
        return mLastLocation != null;
    }

    private AMapLocationClientOption getLocationOption(boolean isOnce) {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 30000 ms network timeout and 2000 ms between fixes; isOnce switches on single-shot mode
        // and, below, asks for the latest fix in that mode.
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(2000);//可选，设置定位间隔为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(isOnce);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(isOnce);
        // This setter is static, so it sets the protocol for all clients, not just this option
        // object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }

    abstract static class ILocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix counts as success only when it is non-null with error code 0; anything else
            // goes to onLocationFail.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                KLog.e("定位成功:" + aMapLocation.getAddress() + ",,," + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                getInstance().setLastLocation(aMapLocation);
                onLocationSuccess(aMapLocation);
            } else {
                KLog.e("定位失败:" + (null == aMapLocation ? "location is null" : aMapLocation.getErrorCode()));
                // A null location has no error code, so 2333 is passed in its place.
                onLocationFail(aMapLocation == null ? 2333 : aMapLocation.getErrorCode());
            }
        }

        public void onLocationSuccess(AMapLocation location) {
        }

        public void onLocationFail(int code) {
        }
    }

    public static abstract class OnceLocationListener extends ILocationListener {

        @Override
        public void onLocationSuccess(AMapLocation location) {
            // Unregisters itself before delegating, so it is detached from the once client before
            // the subclass callback runs.
            getInstance().unRegisterOnceListener(this);
            onSuccess(location);
        }

        @Override
        public void onLocationFail(int code) {
            getInstance().unRegisterOnceListener(this);
            onFail(code);
        }

        public abstract void onSuccess(AMapLocation location);

        public abstract void onFail(int code);
    }

    /**
     * Adds no overrides, so results from the repeating client only update the last location.
     */
    private ILocationListener cycleLocationListener = new ILocationListener() {
    };

    private class SimpleLocationListener extends OnceLocationListener {

        @Override
        public void onSuccess(AMapLocation location) {
        }

        @Override
        public void onFail(int code) {
        }


    }
}
