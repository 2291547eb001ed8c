/*
 * Starts the local data server before each test, resets its data and nulls the app's static lists,
 * so any list found non-null later holds an answer from this test. The helpers save a demo login
 * in preferences, start activities, and wait on the main looper for background answers. Others
 * find list rows by their text and map marker views by their z-index.
 */
package com.lantavia.tmsdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tmsserver.TmsServer;

/**
 * Runs the data API stand-in afresh for each test and clears the app's process-wide lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context context;

	@Before
	public void startServer() {
		// start and reset run before every test, so each test begins from the same server data
		// whatever the previous one changed.
		TmsServer.start();
		TmsServer.reset();
		MyApplication.AlertInfoList = null;
		MyApplication.MessageList = null;
		MyApplication.lastPositions = null;
		MyApplication.VrnList = null;
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Answers come from background threads through the main looper: idle it, letting its clock
	 * follow the real one, until they show.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 seconds. Each round sleeps in real time so background
		// threads can answer, then advances the looper's clock by the same 20 ms so delayed posts
		// come due. For example, a condition that turns true after three rounds waits about 60 ms,
		// and one that never does fails with timed out.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than a checked exception.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Only the latest toast is compared, so a matching toast that a later one replaced does not
	 * count.
	 */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The state a login of demo leaves. */
	protected void saveDemoLogin() {
		SharedPreferenceManager.setUserName(context, "demo");
		SharedPreferenceManager.setPassword(context, "123456");
		SharedPreferenceManager.setLoginState(context, true);
		SharedPreferenceManager.setUserGroupName(context, "苏州顺达物流");
		SharedPreferenceManager.setUserPhone(context, "13812345678");
	}

	/** The vehicle monitor of demo, with its vehicles fetched. */
	protected CarMonitorActivity startMonitor() {
		saveDemoLogin();
		CarMonitorActivity activity = Robolectric.buildActivity(CarMonitorActivity.class).setup().get();
		waitFor(() -> MyApplication.lastPositions != null);
		return activity;
	}

	protected static <T> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume; the cast back to T hands
		// callers their own activity type.
		return type.cast(Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), intent).setup().get());
	}

	/** Lays out the list so that its rows exist, and returns the row showing the text. */
	protected static View rowWith(ListView list, String text) {
		// The 1080 by 4000 pixel layout makes the ListView create children only for the rows that
		// fit, so a row lying further down is not found.
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first row with a matching TextView anywhere in its tree wins.
			if (contains(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	protected static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 4000);
	}

	private static boolean contains(View view, String text) {
		// contentEquals compares the whole text, so a partial match does not count.
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (contains(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The view the map shows for the marker with the z-index. */
	protected static View markerView(MapView mapView, int zIndex) {
		// Marker views are told apart by the Marker in their tag. The first one with that z-index
		// is returned, and when none has it the test fails.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			Object tag = mapView.getChildAt(i).getTag();
			if (tag instanceof Marker && ((Marker) tag).getZIndex() == zIndex) {
				return mapView.getChildAt(i);
			}
		}
		throw new AssertionError("no marker " + zIndex);
	}
}
