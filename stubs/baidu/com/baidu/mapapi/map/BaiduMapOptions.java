// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

/** Only the map status is used; the controls switches are accepted and ignored. */
public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}
}
