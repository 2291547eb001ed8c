/*
 * Shows a map centred on two double extras and zoomed to a fixed level, with a back button that
 * finishes the activity.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows a downloaded offline map, centred on the extras "x" (longitude) and "y" (latitude).
 */
public class ShowMapActivity extends Activity {
	/**
	 * Zoom level set after centring.
	 */
	private static final float CITY_ZOOM = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showmap);
		((TextView) findViewById(R.id.bar_title)).setText("离线地图");
		((Button) findViewById(R.id.btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		BaiduMap baiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
		// LatLng takes latitude first, so "y" goes first; a missing extra reads as 0.
		LatLng center = new LatLng(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
		// Applied as a separate update after the centre.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(CITY_ZOOM));
	}
}
