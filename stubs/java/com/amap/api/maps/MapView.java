// Stands in for AMap's 3D map SDK (com.amap.api:3dmap 6.9.2, served, but it draws through native
// code that cannot run here): a map view that draws no map. It says so, with the point the map's
// camera is on; the activity's lifecycle calls have nothing to start or free.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final TextView label;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD5));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showCamera();
    }

    void showCamera() {
        label.setText(String.format(Locale.ROOT, "地图不可用（无地图渲染）\n%.5f, %.5f",
                map.camera.target.latitude, map.camera.target.longitude));
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.touched(event);
        return super.dispatchTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
