/*
 * Holds one public static DisplayMetrics, dm, that any code may read or set.
 */
package com.lantavia.tmsdroid.util;

import android.util.DisplayMetrics;

public class Utilities {
	
	public static DisplayMetrics dm;

}
