/*
 * Small stateless helpers over Android system services: the version name, a foreground check, a
 * fixed vibration and one-shot sound playback. Each takes a Context and holds nothing between
 * calls.
 */
package com.lantavia.tmsdroid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.List;

public class SystemUtil {
	private static final long SHOCK_MILLISECONDS = 500;

	/**
	 * The manifest's versionName, after the label when withLabel is true.
	 */
	public static String getVersion(Context context, boolean withLabel, String label) {
		// Stays empty when the package lookup fails, so the result is then just the label or an
		// empty string.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return withLabel ? label + version : version;
	}

	/**
	 * True when this app's process is not the one in front.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Any importance other than foreground counts as background, visible but not
					// in front included.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null process list, or no entry for this package, also counts as background.
		return true;
	}

	public static void shock(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates once for SHOCK_MILLISECONDS (500 ms); nothing happens when the device has
			// no vibrator service.
			vibrator.vibrate(SHOCK_MILLISECONDS);
		}
	}

	/**
	 * Plays a raw resource once. MediaPlayer.create answers null where it cannot play.
	 */
	public static void playSound(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// When no player can be created, the sound is skipped without an error.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player releases itself when playback ends, so callers need not keep it.
				mp.release();
			}
		});
		player.start();
	}
}
