// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Map data size in bytes. */
	public int size;
	/** 0 = country, 1 = province (has childCities), 2 = city. */
	public int cityType;
	/** Null for a city. */
	public ArrayList<MKOLSearchRecord> childCities;
}
