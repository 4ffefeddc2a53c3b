// Stands in for AMap's 3D map SDK (com.amap.api:3dmap 6.9.2, served, but it draws through native
// code that cannot run here): makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target));
    }
}
