// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {
	/** Where the overlay's view sits on the map, or null when it has no view. */
	LatLng anchor() {
		return null;
	}

	Overlay newOverlay(BaiduMap map) {
		return new Overlay(map, this, anchor());
	}
}
