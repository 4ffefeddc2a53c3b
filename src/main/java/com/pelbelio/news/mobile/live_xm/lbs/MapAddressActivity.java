/*
 * Lets the user pick a location on an AMap map and returns it to the caller. On start, a single
 * high-accuracy location fix is requested, and its result (or the intent's lat/lng on failure)
 * moves the camera. Each finished camera move stores the centre as point and starts a reverse
 * geocode, whose formatted address becomes street and the label text. The ensure button returns
 * point and street as RESULT_OK extras.
 */
package com.pelbelio.news.mobile.live_xm.lbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

/**
 * 选取位置
 */

public class MapAddressActivity extends AppCompatActivity implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    MapView mapView;
    double lng = 0;//经度
    double lat = 0;//纬度
    TextView locationTv;
    private AMap amap = null;
    /**
     * Holds the formatted address of the last reverse geocode, which is returned as the addr
     * extra.
     */
    private String street;
    private AMapLocationClient mLocationClient;
    /**
     * Set true by map touches and by init and never reset here, so after init every finished
     * camera move triggers a reverse geocode.
     */
    private boolean isGeo = false;
    GeocodeSearch geocoderSearch;
    /**
     * Holds the last camera target or the position given to updateLocation; it is null until init
     * runs, which the ensure handler checks.
     */
    LatLng point;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_map_address);
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view receives the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        locationTv = (TextView) findViewById(R.id.location_tv);
        amap = mapView.getMap();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }


        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        // Touches before init only set the flag, because the camera listener is not yet
        // registered.
        amap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                isGeo = true;
            }
        });

        // These defaults apply when the caller passes no coordinates; a successful fix later
        // overwrites them.
        lat = getIntent().getDoubleExtra("lat", 30.4969792709);
        lng = getIntent().getDoubleExtra("lng", 104.047908783);

        ImageView backImg = (ImageView) findViewById(R.id.back_img);
        TextView backTv = (TextView) findViewById(R.id.back_tv);
        TextView ensure = (TextView) findViewById(R.id.ensure);
        CommonUtils.setImageColor(backImg);
        CommonUtils.setTitleColor(backTv);
        CommonUtils.setTitleColor(ensure);


        //返回事件
        backImg.setOnClickListener(view -> finish());
        backTv.setOnClickListener(view -> finish());
        // street may still be null, or may belong to an earlier position, if its reverse geocode
        // has not returned; it is sent as is.
        ensure.setOnClickListener(view -> {
            if (point == null) {
                Toast.makeText(this, "获取位置失败，拖动地图试试", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("lat", point.latitude);
                intent.putExtra("lng", point.longitude);
                intent.putExtra("addr", street);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        initLocation();
    }

    /**
     * 监听定位得到的位置
     */
    private void initLocation() {
        // Error code 0 means a valid fix: store it and set up the map. Otherwise a toast is
        // shown and the map is set up at the current lat/lng.
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    lat = amapLocation.getLatitude();
                    lng = amapLocation.getLongitude();

                    init();
                } else {
                    Toast.makeText(MapAddressActivity.this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                    init();

                }
            }
        };

        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //停止定位
        mLocationClient.stopLocation();
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * Runs after the location result arrives. The geocoder is created and the camera listener set before the
     * camera moves, because the finished animation triggers a reverse geocode through
     * geocoderSearch.
     */
    private void init() {
        amap.setMapType(AMap.MAP_TYPE_NORMAL);
        amap.getUiSettings().setZoomControlsEnabled(true);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        isGeo = true;
        amap.setOnCameraChangeListener(this);
        updateLocation(lat, lng);
    }

    /**
     * Sets the fields and point directly, then animates to zoom 15; the animation's finish
     * callback runs the reverse geocode for the same spot.
     */
    public void updateLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        point = new LatLng(lat, lng);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, 15);
        amap.animateCamera(cu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // The map view is given the activity's lifecycle calls, as the AMap MapView requires.
        mapView.onResume();
        super.onResume();

    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Stops the location client so that no fix arrives after the map view is destroyed.
        if (mLocationClient != null)
            mLocationClient.stopLocation();
        super.onDestroy();
    }

    private void updateMapState(CameraPosition cameraPosition) {
        point = cameraPosition.target;
        // Runs a reverse geocode with a search radius of 200 around the camera target; the result
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Intermediate camera frames are ignored; only the finish triggers geocoding.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Moves before init never reach here, since the listener is set in init; geocoderSearch is
        // therefore non-null.
        if (isGeo) {
            updateMapState(cameraPosition);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // A null address leaves street and the label at their previous values.
        if (regeocodeAddress != null) {
            street = regeocodeAddress.getFormatAddress();
            locationTv.setText(street);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
