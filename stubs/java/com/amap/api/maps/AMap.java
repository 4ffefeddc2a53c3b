// Stands in for AMap's 3D map SDK (com.amap.api:3dmap 6.9.2, served, but it draws through native
// code that cannot run here): the map of a MapView without its drawing. It keeps the camera: a
// camera move ends on the main thread's next turn and is told to the camera listener; touches on
// the view are told to the touch listener.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnMapTouchListener touchListener;
    private OnCameraChangeListener cameraListener;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0));

    AMap(MapView view) {
        this.view = view;
    }

    /** Only the normal map: none is drawn. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        view.showCamera();
        main.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(camera);
                cameraListener.onCameraChangeFinish(camera);
            }
        });
    }

    void touched(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
    }
}
