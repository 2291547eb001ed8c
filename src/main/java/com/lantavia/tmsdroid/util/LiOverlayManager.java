/*
 * Tracks the overlays this manager put on one BaiduMap, so they can be swapped as a set and the
 * view fitted to them. setData copies a list of overlay options, and addToMap removes the previous
 * overlays before adding the new ones. zoomToSpan and the marker-tap filter both look only at the
 * overlays from the last addToMap, so call addToMap before either has anything to work with.
 */
package com.lantavia.tmsdroid.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a set of overlays on a BaiduMap, fits the map to its markers and reports taps on its own
 * markers only.
 */
public class LiOverlayManager {

	public interface LiOverlayManagerListener {
		boolean onMarkerClick(Marker marker);
	}

	private final BaiduMap mBaiduMap;
	/**
	 * Options for the next addToMap; replaced, never appended to, by setData.
	 */
	private List<OverlayOptions> mOptions = new ArrayList<OverlayOptions>();
	/**
	 * Overlays currently on the map from this manager; the tap filter and zoomToSpan read this
	 * list.
	 */
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LiOverlayManagerListener mListener = null;

	public LiOverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Taps on markers this manager did not add, or any tap when no listener is set,
				// return false without calling the listener.
				if (mListener != null && mOverlays.contains(marker)) {
					return mListener.onMarkerClick(marker);
				}
				return false;
			}
		});
	}

	public void setLiOverlayManagerListener(LiOverlayManagerListener listener) {
		mListener = listener;
	}

	public void setData(List<OverlayOptions> options) {
		// The list is copied, so later changes to the caller's list take effect only after another
		// setData; null becomes an empty list.
		mOptions = options == null ? new ArrayList<OverlayOptions>() : new ArrayList<OverlayOptions>(options);
	}

	/** Adds the options to the map, replacing whatever this manager added before. */
	public void addToMap() {
		// Removing the old overlays first keeps repeated calls from stacking duplicates on the
		// map.
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
		for (OverlayOptions option : mOptions) {
			// Overlays are kept in the same order as the options.
			mOverlays.add(mBaiduMap.addOverlay(option));
		}
	}

	/** Centres the map on its markers and zooms so they all fit; does nothing without markers. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean hasMarker = false;
		// Only markers count; other overlay types on the map do not widen the bounds.
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
				hasMarker = true;
			}
		}
		if (hasMarker) {
			// With markers at two corners of a city, the bounds cover both and the map centres
			// between them.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}
}
