// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate (not rebuilt): a new map centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
