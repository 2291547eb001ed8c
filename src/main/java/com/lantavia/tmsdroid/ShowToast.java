/*
 * One static helper that shows a short Toast with the given text.
 */
package com.lantavia.tmsdroid;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

	public static void ShowShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
