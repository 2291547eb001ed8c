// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private BitmapDescriptor icon;
	private final int zIndex;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options, options.position);
		icon = options.icon;
		zIndex = options.zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.overlaysChanged();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.overlaysChanged();
	}
}
