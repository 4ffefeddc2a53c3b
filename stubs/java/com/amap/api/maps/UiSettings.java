// Stands in for AMap's 3D map SDK (com.amap.api:3dmap 6.9.2, served, but it draws through native
// code that cannot run here): the map's controls; no map is drawn, so none is shown.
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
