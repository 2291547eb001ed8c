// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map of one MapView: its overlays, status and listeners. Status updates apply at once (no animation). */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
	private OnMapLoadedCallback mapLoadedCallback;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
	private int mapType = MAP_TYPE_NORMAL;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		overlaysChanged();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlaysChanged();
		}
	}

	public void clear() {
		overlays.clear();
		overlaysChanged();
	}

	void overlaysChanged() {
		view.showOverlays();
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	/** Listeners are kept in a list; a tapped marker is passed to all of them. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		if (listener != null && !markerClickListeners.contains(listener)) {
			markerClickListeners.add(listener);
		}
	}

	void markerClicked(Marker marker) {
		for (OnMarkerClickListener listener : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
			listener.onMarkerClick(marker);
		}
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	void mapLoaded() {
		if (mapLoadedCallback != null) {
			mapLoadedCallback.onMapLoaded();
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status, view.getWidth(), view.getHeight());
		view.requestLayout();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(this);
	}
}
