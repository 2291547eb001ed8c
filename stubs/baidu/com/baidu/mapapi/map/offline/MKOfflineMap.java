// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offline maps over a small fixed catalogue. A started download advances its ratio by 10 every
 * 200 ms on the main looper, calling the listener with (TYPE_DOWNLOAD_UPDATE, cityID) after each
 * step, until ratio 100 and status FINISHED. State belongs to the instance.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	/**
	 * This stub never raises TYPE_VER_UPDATE or TYPE_NEW_OFFLINE; the listener only ever gets
	 * download updates.
	 */
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	static final int STEP = 10;
	static final long STEP_DELAY_MS = 200;

	private static final class City {
		final int id;
		final String name;
		final LatLng centre;
		final int size;
		final City[] children;

		City(int id, String name, double lat, double lng, int size, City... children) {
			this.id = id;
			this.name = name;
			this.centre = new LatLng(lat, lng);
			this.size = size;
			this.children = children;
		}
	}

	/**
	 * A fixed catalogue of seven cities and two provinces takes the place of the SDK's server-fed
	 * city list.
	 */
	private static final City BEIJING = new City(131, "北京市", 39.915, 116.404, 6815744);
	private static final City SHANGHAI = new City(289, "上海市", 31.230, 121.474, 5767168);
	private static final City NANJING = new City(315, "南京市", 32.060, 118.797, 4194304);
	private static final City SUZHOU = new City(224, "苏州市", 31.299, 120.585, 3145728);
	private static final City WUXI = new City(317, "无锡市", 31.491, 120.312, 2621440);
	private static final City GUANGZHOU = new City(257, "广州市", 23.129, 113.264, 4718592);
	private static final City SHENZHEN = new City(340, "深圳市", 22.543, 114.058, 3670016);
	// a province's size is the sum of its cities'
	private static final City JIANGSU = new City(16, "江苏省", 32.060, 118.797, 9961472, NANJING, SUZHOU, WUXI);
	private static final City GUANGDONG = new City(7, "广东省", 23.129, 113.264, 8388608, GUANGZHOU, SHENZHEN);
	private static final City[] HOT_CITIES = {BEIJING, SHANGHAI, GUANGZHOU, SHENZHEN, SUZHOU};
	private static final City[] ALL_CITIES = {BEIJING, SHANGHAI, JIANGSU, GUANGDONG};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener listener;

	/**
	 * Always returns true and only stores the listener.
	 */
	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return records(HOT_CITIES);
	}

	/** Provinces with childCities, plus municipalities without. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return records(ALL_CITIES);
	}

	private static ArrayList<MKOLSearchRecord> records(City[] cities) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (City city : cities) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityID = city.id;
			record.cityName = city.name;
			record.size = city.size;
			// Type 0 is never produced, since the fixed catalogue holds no country entry.
			record.cityType = city.children.length > 0 ? 1 : 2;
			record.childCities = city.children.length > 0 ? records(city.children) : null;
			list.add(record);
		}
		return list;
	}

	private static City find(City[] cities, int cityID) {
		for (City city : cities) {
			City found = city.id == cityID ? city : find(city.children, cityID);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Copies of the elements of every city started and not removed, or null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (updates.isEmpty()) {
			return null;
		}
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (int cityID : updates.keySet()) {
			list.add(getUpdateInfo(cityID));
		}
		return list;
	}

	/** A copy of the city's element, or null if it was never started (or was removed). */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			return null;
		}
		MKOLUpdateElement copy = new MKOLUpdateElement();
		copy.cityID = e.cityID;
		copy.cityName = e.cityName;
		copy.ratio = e.ratio;
		copy.status = e.status;
		copy.geoPt = e.geoPt;
		copy.size = e.size;
		return copy;
	}

	/** Starts or continues a download (status DOWNLOADING); false for an unknown or finished city. */
	public boolean start(int cityID) {
		City city = find(ALL_CITIES, cityID);
		if (city == null) {
			return false;
		}
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = city.id;
			e.cityName = city.name;
			e.geoPt = city.centre;
			e.size = city.size;
			updates.put(cityID, e);
		}
		if (e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		if (e.status != MKOLUpdateElement.DOWNLOADING) {
			e.status = MKOLUpdateElement.DOWNLOADING;
			scheduleStep(e);
		}
		return true;
	}

	/** The element itself is the token of its pending step, so pause and remove can cancel it. */
	private void scheduleStep(MKOLUpdateElement e) {
		// Progress is only simulated by timed steps on the main looper, and nothing is downloaded
		// or stored. At 10 per 200 ms, a fresh start finishes after ten steps, about 2 s.
		handler.postDelayed(() -> {
			e.ratio = Math.min(100, e.ratio + STEP);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
			} else {
				scheduleStep(e);
			}
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
			}
		}, e, STEP_DELAY_MS);
	}

	/** Stops a running download (status SUSPENDED); false if it was not downloading. */
	public boolean pause(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
			return false;
		}
		handler.removeCallbacksAndMessages(e);
		e.status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	/** Forgets the city's download; false if it was never started. */
	public boolean remove(int cityID) {
		// This only drops the in-memory state, since there is no offline data on disk to delete.
		MKOLUpdateElement e = updates.remove(cityID);
		if (e != null) {
			handler.removeCallbacksAndMessages(e);
		}
		return e != null;
	}

	/** Stops all pending steps; running downloads are left SUSPENDED. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		for (MKOLUpdateElement e : updates.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				e.status = MKOLUpdateElement.SUSPENDED;
			}
		}
	}
}
