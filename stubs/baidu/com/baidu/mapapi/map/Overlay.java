// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {
	final BaiduMap map;
	final OverlayOptions options;
	LatLng position;

	Overlay(BaiduMap map, OverlayOptions options, LatLng position) {
		this.map = map;
		this.options = options;
		this.position = position;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
