// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment holding one MapView; getBaiduMap() and getMapView() are null until its view is created. */
public class SupportMapFragment extends Fragment {
	private BaiduMapOptions options;
	private MapView mapView;

	public static SupportMapFragment newInstance(BaiduMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		if (options != null && options.mapStatus != null) {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(options.mapStatus));
		}
		return mapView;
	}

	public BaiduMap getBaiduMap() {
		return mapView == null ? null : mapView.getMap();
	}

	public MapView getMapView() {
		return mapView;
	}
}
