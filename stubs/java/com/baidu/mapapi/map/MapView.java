// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapView (not rebuilt): shows the marker's label and coordinates as text.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Shows "地图" as text, then the marker's title and its coordinates (or else the centre's). Unlike
 * Baidu's MapView, it draws no map, and its lifecycle methods do nothing.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final TextView textView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(16);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showMap();
    }

    public BaiduMap getMap() {
        return map;
    }

    void showMap() {
        StringBuilder sb = new StringBuilder("地图");
        if (map.marker != null && map.marker.title != null) {
            sb.append("\n").append(map.marker.title);
        }
        LatLng point = map.marker != null && map.marker.position != null ? map.marker.position : map.center;
        if (point != null) {
            sb.append("\n纬度 ").append(point.latitude).append("，经度 ").append(point.longitude);
        }
        textView.setText(sb.toString());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
