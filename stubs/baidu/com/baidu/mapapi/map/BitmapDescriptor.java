// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

/** An icon: just the drawable resource id, resolved by MapView with its own context. */
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
