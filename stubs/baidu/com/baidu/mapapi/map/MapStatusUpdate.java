// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A change of map status (see MapStatusUpdateFactory); null / NaN parts keep the current value. */
public class MapStatusUpdate {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	private final LatLng target;
	private final float zoom;
	private final float overlook;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, float overlook, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
		this.bounds = bounds;
	}

	/** The status after this update, for a map view of the given size in pixels. */
	MapStatus applyTo(MapStatus current, int width, int height) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
		if (bounds != null) {
			newTarget = bounds.getCenter();
			newZoom = fitZoom(width, height);
		}
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		return new MapStatus(newTarget, newZoom, Float.isNaN(overlook) ? current.overlook : overlook);
	}

	/** The largest zoom at which the bounds fit the view (a view not laid out yet counts as 512x512). */
	private float fitZoom(int width, int height) {
		double w = width > 0 ? width : 512, h = height > 0 ? height : 512;
		double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
		double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
		// pixels per degree = 256 * 2^zoom / 360, so 2^zoom = pixels * 360 / (256 * degrees)
		double scale = Math.min(w * 360 / (256 * spanLng), h * 360 / (256 * spanLat));
		return (float) (Math.log(scale) / Math.log(2));
	}
}
