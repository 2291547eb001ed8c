// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
		// nothing to load: the stand-in has no native engine
	}
}
