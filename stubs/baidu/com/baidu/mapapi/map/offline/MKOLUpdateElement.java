// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int UNDEFINED = 0;
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	/**
	 * The SDK's error and installing states never occur here; a status only ever takes one of
	 * these five values.
	 */
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Download progress, 0 to 100. */
	public int ratio;
	public int status = UNDEFINED;
	public LatLng geoPt;
	/** Map data size in bytes. */
	public int size;
}
