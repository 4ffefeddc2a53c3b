// Stands in for AMap's 3D map SDK (com.amap.api:3dmap 6.9.2, served, but it draws through native
// code that cannot run here): a move of the map's camera, to the position it ends at.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
