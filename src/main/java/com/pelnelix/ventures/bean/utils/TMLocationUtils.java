/*
 * Builds a TMLocationInfo by first asking the app server whether automatic location is on and what
 * default province, city and district apply. Only when it is on does it check that a GPS or
 * network provider is enabled and fine-location permission is granted, and then run one
 * high-accuracy AMap fix. Results come back as error codes on the returned object rather than as
 * exceptions: 1 for a failed fix or lookup, 2 for no provider, 3 for no permission and 0 after a
 * successful fix. The server request is a synchronous OkHttp call and the AMap step waits for its
 * callback, so getLocation blocks and has to run off the main thread.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.config.TMServerConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TMLocationUtils {
    /**
     * Appended as the key parameter of every geocoder request built in getLocationInfo.
     */
    private static final  String key = "YOUR_BAIDU_MAP_KEY";
    /**
     * getLocationInfo adds output=json, the latitude,longitude pair and the key as query
     * parameters to this endpoint.
     */
    private static final String baseUrl = "http://api.map.baidu.com/geocoder";

    /**
     * 获取地址信息对象
     */
    public static TMLocationInfo getLocation(Context context){

        TMLocationInfo tmLocationInfo = new TMLocationInfo();
        //是否自动定位
        boolean autoLocation = getDefaultLocation(tmLocationInfo);
        // If the server says auto location is off, the object is returned with only the default
        // area and autoLocation=false. A failed config request counts as on, so the checks below
        // still run.
        if (autoLocation){
            //是否开启了定位服务
            boolean hasProvider = hasProvider(context);
            if (!hasProvider){
                //定位服务未开启
                tmLocationInfo.setErrorCode(2);
            }else {
                //是否获取到定位权限
                boolean hasPermission = checkPermission(context);
                if (!hasPermission){
                    //没有定位权限
                    tmLocationInfo.setErrorCode(3);
                }else {
                    // Reached only with a provider and permission; the fix fills this same
                    // tmLocationInfo in place before returning.
                    getLocation(context,tmLocationInfo);
                }
            }
        }
        return tmLocationInfo;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; a null LocationManager
     * counts as no provider.
     */
    private static boolean hasProvider(Context context){
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null){
            return false;
        }else {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * 检测权限
     * @param ctx
     */
    private static boolean checkPermission(Context ctx){

        // Only fine location is checked, so a user who granted coarse location alone gets error
        // code 3 from getLocation.
        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 使用GPS获取地址信息
     * @param ctx
     * @return
     */
    @Nullable
    private static Location getGPSLocation(Context ctx){
        // Returns null without fine-location permission or when the GPS provider is off; otherwise
        // it returns the cached last fix, which can itself be null if the provider has none yet.
        Location location = null;
        LocationManager locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    /**
     * 基站定位
     * @param ctx
     * @return
     */
    @Nullable
    private static Location getNetWorkLocation(Context ctx){
        // Same rules as getGPSLocation, but reads the network provider's cached last fix.
        Location location = null;
        LocationManager locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private static TMLocationInfo getLocationInfo(Location location,TMLocationInfo locationInfo){

        // Latitude comes before longitude, so a fix at 31.2, 121.5 gives location=31.2,121.5.
        // Success requires status "OK" and a result object.
        String url = baseUrl + "?output=json&location=" + location.getLatitude() + "," + location.getLongitude() + "&key=" + key;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response.body().string(),JsonObject.class);
            if (jsonObject.has("status") && jsonObject.get("status").getAsString().equals("OK") ){
                if (jsonObject.has("result")){
                    // Code 0 and the Location are set before the address is parsed. If a required
                    // field such as province or cityCode is missing, the exception lands in the
                    // catch and code 1 overwrites the 0, while the location stays set.
                    locationInfo.setErrorCode(0);
                    locationInfo.setLocation(location);
                    JsonObject resultObject = jsonObject.getAsJsonObject("result");
                    if (resultObject.has("addressComponent")){
                        JsonObject address = resultObject.getAsJsonObject("addressComponent");
                        TMLocationInfo.AddressComponent addressComponent = new TMLocationInfo.AddressComponent();
                        addressComponent.setProvince(address.get("province").getAsString());
                        addressComponent.setCity(address.get("city").getAsString());
                        addressComponent.setDistrict(address.get("district").getAsString());

                        // street and street_number are optional here, whereas province, city and
                        // district are read without a presence check.
                        if (address.has("street")){
                            addressComponent.setStreet(address.get("street").getAsString());
                        }

                        if (address.has("street_number")){
                            addressComponent.setStreetNum(address.get("street_number").getAsString());
                        }
                        locationInfo.setAddressComponent(addressComponent);
                    }
                    locationInfo.setCityCode(resultObject.get("cityCode").getAsInt());
                    return locationInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-OK status, a missing result, a network error or any parse failure.
        locationInfo.setErrorCode(1);
        return locationInfo;
    }

    /**
     * Fetches the server's location config synchronously. On code "200" with data, it stores the
     * default area on the object and returns the auto flag. Any other response or exception leaves
     * the object untouched and returns true, so locating still proceeds.
     */
    private static boolean getDefaultLocation(TMLocationInfo modelLocationInfo){
        String url = TMServerConfig.BASE_URL + "/system/system/getLocationConfig.html";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            String jsonString = response.body().string();
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonString,JsonObject.class);
            // code is compared after getAsString, so either a JSON number 200 or a string "200"
            // passes.
            if (jsonObject.has("code") && jsonObject.get("code").getAsString().equals("200") && jsonObject.has("data")){
                JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                // auto_location must be present; if it is absent, the exception falls through to
                // the default true before setDefaultCity runs. Each missing default-area key
                // instead becomes an empty string.
                boolean isAuto = "1".equals(dataObject.get("auto_location").getAsString());

                TMLocationInfo.AddressComponent addressComponent = new  TMLocationInfo.AddressComponent();
                addressComponent.setProvince(dataObject.get("set_default_province") != null ? dataObject.get("set_default_province").getAsString() : "");
                addressComponent.setCity(dataObject.get("set_default_city") != null ? dataObject.get("set_default_city").getAsString() : "");
                addressComponent.setDistrict(dataObject.get("set_default_area") != null ? dataObject.get("set_default_area").getAsString() : "");
                modelLocationInfo.setDefaultCity(addressComponent);
                modelLocationInfo.setAutoLocation(isAuto);
                return isAuto;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Runs one AMap fix and does not return until its listener has fired. On AMap error code 0, it
     * copies province through street number and the AMapLocation itself into locationInfo;
     * otherwise it sets code 1.
     */
    private static void getLocation(Context context,final TMLocationInfo locationInfo){
        // Written only by the listener and polled by the loop below; the AtomicBoolean makes the
        // listener's write visible to the waiting thread.
        final AtomicBoolean back = new AtomicBoolean(false);
        AMapLocationClient mLocationClient = new AMapLocationClient(context);
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        locationInfo.setErrorCode(0);
                        TMLocationInfo.AddressComponent addressComponent = new TMLocationInfo.AddressComponent();
                        addressComponent.setProvince(amapLocation.getProvince());
                        addressComponent.setCity(amapLocation.getCity());
                        addressComponent.setDistrict(amapLocation.getDistrict());
                        addressComponent.setStreet(amapLocation.getStreet());
                        addressComponent.setStreetNum(amapLocation.getStreetNum());
                        locationInfo.setAddressComponent(addressComponent);
                        locationInfo.setLocation(amapLocation);
                    } else {
                        locationInfo.setErrorCode(1);
                    }
                } else {
                    locationInfo.setErrorCode(1);
                }
                // Set after every branch, including a null or failed location, so each callback
                // releases the wait.
                back.set(true);
            }
        };

        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // The SignIn purpose plus onceLocationLatest configure a single fix, which is what lets
        // the wait end after the first callback.
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
        //等待定位回调
        while (true){
            // Spins with no timeout until the listener sets back. If the callback is delivered on
            // the thread that is spinning, it can never arrive and this call never returns.
            if (back.get()){
                break;
            }
        }
        // The client is created per call, so it is stopped and destroyed here once the single
        // result is in.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }







}
