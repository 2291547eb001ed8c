// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * A linear projection around the map status: the target is the centre of the view and
 * pixels per degree = 256 * 2^zoom / 360 on both axes (north is up).
 */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		LatLng centre = map.getMapStatus().target;
		double scale = pixelsPerDegree();
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (location.longitude - centre.longitude) * scale),
				(int) Math.round(map.view.getHeight() / 2.0 - (location.latitude - centre.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng centre = map.getMapStatus().target;
		double scale = pixelsPerDegree();
		return new LatLng(centre.latitude - (point.y - map.view.getHeight() / 2.0) / scale,
				centre.longitude + (point.x - map.view.getWidth() / 2.0) / scale);
	}
}
