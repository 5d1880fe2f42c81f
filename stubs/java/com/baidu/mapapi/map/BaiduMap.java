// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (not rebuilt): keeps the centre and the marker, shown by MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final MapView mapView;
    LatLng center;
    MarkerOptions marker;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        mapView.showMap();
    }

    /** One marker is shown; a later one replaces it. */
    public void addOverlay(MarkerOptions options) {
        marker = options;
        mapView.showMap();
    }
}
