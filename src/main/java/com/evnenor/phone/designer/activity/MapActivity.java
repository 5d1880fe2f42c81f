/*
 * Shows one store's location on a map, centred on the latitude and longitude extras, with a marker
 * titled by the address extra. The map view's resume, pause and destroy calls are forwarded from
 * the matching activity callbacks. The back button finishes the screen.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 门店地图界面：以门店的经纬度为中心，标出门店地址
 */
public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		MyApplication.getInstance().addActivity(this);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		mMapView = (MapView) findViewById(R.id.bmapView);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_title.setText("门店地址");

		// Missing coordinates default to 0, so the map then centres on 0, 0 instead of failing.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// The extra key is spelled adress, so callers must use that exact spelling.
		String address = getIntent().getStringExtra("adress");
		// 地图移到门店位置，并标出门店地址
		LatLng point = new LatLng(latitude, longitude);
		BaiduMap baiduMap = mMapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		baiduMap.addOverlay(new MarkerOptions().position(point).title(address));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy runs.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
