/*
 * Cordova plugin that runs AMap location updates and sends each result to the JavaScript callback
 * as a JSON string. getCurrentLocation first checks coarse location permission, then tears down
 * any existing client, builds a new AMapLocationClient from the options in the first argument and
 * starts it; stopLocation stops and destroys a started client and sends a final OK. The listener,
 * the setup error path and execute all reply through the static cbCtx, which each execute call
 * replaces, and every reply except the stop reply keeps the callback open for more results.
 * locationClient and locationOption are null whenever no client is active, and destroyLocation
 * resets both.
 */
package com.pelnelix.ventures.plugins.location;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.quavovik.permissionlib.TMPermission;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMLocation extends CordovaPlugin {

    private static final String LOG_TAG = TMLocation.class.getSimpleName();
    /**
     * Static and overwritten at the start of every execute call, so location results from the
     * listener go to whichever callback invoked execute most recently.
     */
    public static CallbackContext cbCtx = null;
    /**
     * Null whenever no client is active; execute and initLocation rely on this to decide whether
     * to stop, build or start a client.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Kept so startLocation can apply the same options again just before starting.
     */
    private AMapLocationClientOption locationOption = null;
    public boolean stopListen = true;
    //定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Each update becomes one JSON reply: result true with coordinates and address fields
            // when the error code is 0, otherwise result false with the error code, info and
            // detail; a null location sends an ERROR string instead.
            if (null != loc) {
                JsonObject locationJson = new JsonObject();
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                // Error code 0 is the only success case; e.g. a fix sends
                // {"result":true,"longitude":...,"latitude":...}, while any nonzero code sends
                // result false with that code in errorCode.
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                    //定位完成的时间
                    sb.append("定位时间: " + Utils.formatUTC(loc.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");

                    locationJson.addProperty("result", true);
                    locationJson.addProperty("longitude", loc.getLongitude());
                    locationJson.addProperty("latitude", loc.getLatitude());
                    locationJson.addProperty("province", loc.getProvince());
                    locationJson.addProperty("city", loc.getCity());
                    locationJson.addProperty("cityCode", loc.getCityCode());
                    locationJson.addProperty("district", loc.getDistrict());
                    locationJson.addProperty("adCode", loc.getAdCode());
                    locationJson.addProperty("address", loc.getAddress());
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                    locationJson.addProperty("result", false);
                    locationJson.addProperty("errorCode", loc.getErrorCode());
                    locationJson.addProperty("errorInfo", loc.getErrorInfo());
                    locationJson.addProperty("locationDetail", loc.getLocationDetail());
                }
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS状态：").append(getGPSStatusString(loc.getLocationQualityReport().getGPSStatus())).append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("****************").append("\n");
                //定位之后的回调时间
                sb.append("回调时间: " + Utils.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");

                // The reply is a JSON string, not an object, so it arrives on the JavaScript side
                // as a string; keep-callback lets the same callback receive every later update.
                String strMsg = locationJson.toString();
                PluginResult locationResult = new PluginResult(PluginResult.Status.OK, strMsg);
                locationResult.setKeepCallback(true);
                cbCtx.sendPluginResult(locationResult);
            } else {
                // A null location also keeps the callback, so it can still receive later updates.
                String strMsg = "定位失败，loc is null";
                PluginResult locationResult = new PluginResult(PluginResult.Status.ERROR, strMsg);
                locationResult.setKeepCallback(true);
                cbCtx.sendPluginResult(locationResult);
            }
        }
    };


    /**
     * Option values of the wrong type throw here. The exception is caught, the new client is
     * destroyed and an error is sent to the caller.
     */
    private void initLocation(JSONObject option) {
        //初始化定位
        locationClient = new AMapLocationClient(cordova.getContext());
        //初始化定位参数
        try {
            // The options are read before the listener is attached, so a bad option leaves a
            // client with no listener, which the catch below destroys without ever starting it.
            locationOption = getDefaultOption(option);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        } catch (Exception e) {
            // Nulling locationClient here is what makes execute skip startLocation after a failed
            // setup, leaving the error below as the only reply.
            destroyLocation();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "定位失败，参数错误");
            pluginResult.setKeepCallback(true);
            cbCtx.sendPluginResult(pluginResult);
        }
    }

    /**
     * Each setting starts from a default and is replaced only when its key is present; e.g.
     * {"interval":5000,"onceLocation":true} keeps Hight_Accuracy mode, a 30000 ms timeout and
     * address lookup, but uses a 5000 ms interval and a single fix.
     */
    private AMapLocationClientOption getDefaultOption(JSONObject option) throws Exception {
        String locationMode = "Hight_Accuracy";
        boolean gpsFirst = false;
        int httpTimeOut = 30000;
        int interval = 2000;
        boolean needAddress = true;
        boolean onceLocation = false;
        boolean onceLocationLatest = false;
        String locationProtocol = "HTTP";
        boolean sensorEnable = false;
        boolean wifiScan = true;
        boolean locationCacheEnable = true;

        if (option.has("locationMode")) {
            locationMode = option.getString("locationMode");
        }

        if (option.has("gpsFirst")) {
            gpsFirst = option.getBoolean("gpsFirst");
        }

        if (option.has("httpTimeOut")) {
            httpTimeOut = option.getInt("httpTimeOut");
        }

        if (option.has("interval")) {
            interval = option.getInt("interval");
        }

        if (option.has("needAddress")) {
            needAddress = option.getBoolean("needAddress");
        }

        if (option.has("onceLocation")) {
            onceLocation = option.getBoolean("onceLocation");
        }

        if (option.has("onceLocationLatest")) {
            onceLocationLatest = option.getBoolean("onceLocationLatest");
        }

        if (option.has("locationProtocol")) {
            locationProtocol = option.getString("locationProtocol");
        }

        if (option.has("sensorEnable")) {
            sensorEnable = option.getBoolean("sensorEnable");
        }

        if (option.has("wifiScan")) {
            wifiScan = option.getBoolean("wifiScan");
        }

        if (option.has("locationCacheEnable")) {
            locationCacheEnable = option.getBoolean("locationCacheEnable");
        }

        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        if (locationMode.equals(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy.name())) {
            // Names are matched exactly and case-sensitively against the enum names; a
            // locationMode that matches none skips every setLocationMode call, leaving the mode
            // the new option object starts with.
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else if (locationMode.equals(AMapLocationClientOption.AMapLocationMode.Battery_Saving.name())) {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else if (locationMode.equals(AMapLocationClientOption.AMapLocationMode.Device_Sensors.name())) {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        /**
         * 设置是否gps优先，只在高精度模式下有效。默认关闭
         */
        mOption.setGpsFirst(gpsFirst);
        /**
         * 设置请求超时时间，默认为30秒
         */
        mOption.setHttpTimeOut(httpTimeOut);
        /**
         * 设置定位间隔，默认2秒
         */
        mOption.setInterval(interval);
        /**
         *设置是否返回地址信息，默认返回
         */
        mOption.setNeedAddress(needAddress);
        /**
         * 设置是否单次定位，默认为false
         */
        mOption.setOnceLocation(onceLocation);
        mOption.setOnceLocationLatest(onceLocationLatest);

        // setLocationProtocol is called on the AMapLocationClientOption class, not on mOption, so
        // the choice is not stored in the returned object; any value other than exactly HTTP
        // selects HTTPS.
        if (locationProtocol.equals(AMapLocationClientOption.AMapLocationProtocol.HTTP.name())) {
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        } else {
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        }

        mOption.setSensorEnable(sensorEnable);

        mOption.setWifiScan(wifiScan);

        mOption.setLocationCacheEnable(locationCacheEnable);

        return mOption;
    }

    /**
     * Maps quality-report GPS status codes 0 through 4 to fixed messages; any other code gives an
     * empty string.
     */
    private String getGPSStatusString(int statusCode) {
        String str = "";
        switch (statusCode) {
            case 0:
                str = "GPS状态正常";
                break;
            case 1:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return str;
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "TMLocation #execute");

        // ret becomes true only for stopLocation and for getCurrentLocation when permission is
        // present; it stays false for unknown actions and when permission is missing, even though
        // that path has already sent an ERROR.
        boolean ret = false;
        // Set before the action is checked, so even an unknown action replaces the callback that
        // ongoing updates go to.
        cbCtx = callbackContext;

        if ("getCurrentLocation".equalsIgnoreCase(action)) {
            // Only ACCESS_COARSE_LOCATION is passed to the check; when it fails, a request for the
            // LOCATION group plus two settings permissions starts with code 1207, and this call
            // starts no location.
            if (!TMPermission.getInstance().hasPermission(cordova.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AndPermission.with(cordova.getContext())
                        .requestCode(1207)
                        .permission(Permission.LOCATION, new String[]{"android.permission.WRITE_SECURE_SETTINGS", "android.permission.WRITE_SETTINGS"})
                        .start();
                String strMsg = "定位失败，暂无权限";
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, strMsg);
                pluginResult.setKeepCallback(true);
                cbCtx.sendPluginResult(pluginResult);

            } else {
                JSONObject option = new JSONObject();
                // The first argument must be a JSON object: an empty args array or a non-object
                // first element makes getJSONObject throw JSONException out of execute.
                if (args != null) {
                    option = args.getJSONObject(0);
                }

                if (option == null) {
                    option = new JSONObject();
                }

                stopListen = true;
                // Any existing client is destroyed so the new options take effect.
                if (null != locationClient) {
                    stopLocation();
                    destroyLocation();
                }
                // After the teardown above, locationClient is null here in every case, so each
                // call builds a fresh client from the new options.
                if (locationClient == null) {
                    initLocation(option);
                }
                // Null here means initLocation failed and has already sent its error, so starting
                // is skipped.
                if (locationClient != null) {
                    startLocation();
                }
                ret = true;
            }
        } else if ("stopLocation".equalsIgnoreCase(action)) {
            // Stop and destroy run only for a started client, so an existing but stopped client
            // stays in place; the OK reply is sent either way and, with keep-callback false,
            // releases the callback.
            if (null != locationClient && locationClient.isStarted()) {
                stopLocation();
                destroyLocation();
            }
            ret = true;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(false);
            cbCtx.sendPluginResult(pluginResult);
        }
        return ret;
    }

    //cordova生命周期
    @Override
    public void onDestroy() {
        // Releases the AMap client along with the plugin; destroyLocation does nothing when no
        // client exists.
        destroyLocation();
        super.onDestroy();
    }


    /**
     * 开启定位
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check makes repeat calls do nothing, and nulling both fields afterwards is how
        // execute and initLocation see that no client is active.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

}
