// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
