// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/** Answers on the main looper; the reverse address is worked out from the location alone. */
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Posts a result whose address is e.g. "北纬31.37019 东经120.73345". */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng ll = option.location;
		if (ll == null) {
			return false;
		}
		// The address is only formatted coordinates, whereas the SDK asks Baidu's geocoding
		// service for a real address.
		final String address = String.format(Locale.US, "北纬%.5f 东经%.5f", ll.latitude, ll.longitude);
		handler.post(() -> {
			if (listener != null) {
				listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(ll, address));
			}
		});
		return true;
	}

	/** Releases the coder: answers still pending are dropped and later searches get none. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
