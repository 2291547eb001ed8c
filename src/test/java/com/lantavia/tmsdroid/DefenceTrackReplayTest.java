/*
 * Checks setting and unsetting defence from the list row, the map panel and the tracking screen,
 * and what the tracking screen shows. It also checks path replay: drawing, playing to the end,
 * empty results, an unreadable reply, the time-range dialog and the speed choice. A defence change
 * is read back only after refresh, which nulls the positions and pauses and resumes the monitor so
 * it fetches them again. Expected texts and counts rest on the server's data after reset.
 */
package com.lantavia.tmsdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tmsserver.TmsServer;

public class DefenceTrackReplayTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView list(CarMonitorActivity activity) {
		return (ListView) activity.findViewById(R.id.list_car_monitor);
	}

	/**
	 * Counts the map's children whose tag is a Marker; the replay test waits until two exist.
	 */
	private static int markerCount(MapView mapView) {
		int count = 0;
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).getTag() instanceof Marker) {
				count++;
			}
		}
		return count;
	}

	private ActivityController<CarMonitorActivity> monitor() {
		saveDemoLogin();
		ActivityController<CarMonitorActivity> controller = Robolectric.buildActivity(CarMonitorActivity.class).setup();
		waitFor(() -> MyApplication.lastPositions != null);
		return controller;
	}

	/** Coming back to the monitor fetches the positions again. */
	private static void refresh(ActivityController<CarMonitorActivity> controller) {
		// Nulling first ensures the wait sees only the new answer, not the old list.
		MyApplication.lastPositions = null;
		controller.pause().resume();
		waitFor(() -> MyApplication.lastPositions != null);
	}

	@Test
	public void listRowSetsDefenceAndTheNextRefreshShowsIt() {
		ActivityController<CarMonitorActivity> controller = monitor();
		View row = rowWith(list(controller.get()), "苏E8A326");
		// The button's text names the action it offers, so this vehicle starts with defence not
		// set.
		assertEquals("设防", text(row, R.id.tv_setdefence));

		row.findViewById(R.id.layout_item_setdefence).performClick();
		waitForToast("设防成功");

		refresh(controller);
		assertEquals("撤防", text(rowWith(list(controller.get()), "苏E8A326"), R.id.tv_setdefence));
	}

	@Test
	public void anOfflineVehicleCannotBeSet() {
		CarMonitorActivity activity = startMonitor();
		// 苏EF0628 is offline in the initial data, so setting defence is refused with a toast.
		rowWith(list(activity), "苏EF0628").findViewById(R.id.layout_item_setdefence).performClick();
		assertEquals("离线设备无法设防", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapPanelUnsetsASetVehicle() {
		ActivityController<CarMonitorActivity> controller = monitor();
		CarMonitorActivity activity = controller.get();
		activity.findViewById(R.id.layout_map_monitor).performClick();
		waitFor(() -> activity.findViewById(R.id.bmapView) != null);
		int parked = 0;
		// Finds the list index of the parked vehicle, because its marker's z-index is that index
		// plus one. If the plate is missing, get throws past the end of the list and the test
		// fails.
		while (!MyApplication.lastPositions.get(parked).getVrn().equals("苏E3K597")) {
			parked++;
		}
		markerView((MapView) activity.findViewById(R.id.bmapView), parked + 1).performClick();
		View root = activity.getWindow().getDecorView();
		// This vehicle starts with defence set, so the panel offers unsetting.
		assertEquals("撤防", text(root, R.id.tv_setDefence));

		activity.findViewById(R.id.layout_map_monitor_setdefence).performClick();
		waitForToast("设防成功");

		refresh(controller);
		// The same success toast follows both actions, so the description after refresh is what
		// shows the result.
		assertTrue(MyApplication.lastPositions.get(parked).getDescription().contains("未设防"));
	}

	@Test
	public void trackingShowsTheChosenVehicle() {
		CarMonitorActivity activity = startMonitor();
		rowWith(list(activity), "苏EM2851").findViewById(R.id.layout_item_trace).performClick();
		// The intent the row started carries the plate, and it is reused to start the tracking
		// screen directly.
		Intent intent = shadowOf(activity).getNextStartedActivity();

		VehicleTrackActivity track = start(VehicleTrackActivity.class, intent);
		View root = track.getWindow().getDecorView();
		assertEquals("苏EM2851", text(root, R.id.tv_vehicle_track_vrn));
		assertEquals("20公里/小时", text(root, R.id.tv_vehicle_track_speed));
		waitFor(() -> text(root, R.id.tv_vehicle_track_location).startsWith("北纬"));

		track.findViewById(R.id.layout_vehicle_track_lookback).performClick();
		assertEquals("苏EM2851", shadowOf(track).getNextStartedActivity().getStringExtra("VRN"));
	}

	@Test
	public void trackingAPlateWithNoPositionCannotSetDefence() {
		startMonitor();
		// A plate with no position in the fetched list leaves the tracking screen without a
		// vehicle to set.
		VehicleTrackActivity track = start(VehicleTrackActivity.class, new Intent().putExtra("VRN", "苏E00000"));
		track.findViewById(R.id.layout_vehicle_track_setdefence).performClick();
		assertEquals("当前无选中车辆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replayDrawsTheTrackAndPlaysToTheEnd() {
		CarMonitorActivity activity = startMonitor();
		rowWith(list(activity), "苏E8A326").findViewById(R.id.layout_item_lookback).performClick();
		// Replay starts from the intent the lookback button produced, so it carries that row's
		// plate.
		PathReplayActivity replay = start(PathReplayActivity.class, shadowOf(activity).getNextStartedActivity());
		MapView mapView = (MapView) replay.findViewById(R.id.bmapView);
		waitFor(() -> markerCount(mapView) == 2);

		replay.findViewById(R.id.btn_replay_play).performClick();
		// Playback ends with a Done toast, after which the progress bar must stand at its max.
		waitForToast("Done");
		ProgressBar progress = (ProgressBar) replay.findViewById(R.id.progressbar_play);
		assertEquals(progress.getMax(), progress.getProgress());
	}

	@Test
	public void replayWithoutPointsSaysSo() {
		CarMonitorActivity activity = startMonitor();
		// The replay's query finds no track points for this vehicle, so opening the screen already
		// shows the no-data toast.
		rowWith(list(activity), "苏E3K597").findViewById(R.id.layout_item_lookback).performClick();
		PathReplayActivity replay = start(PathReplayActivity.class, shadowOf(activity).getNextStartedActivity());
		waitForToast("暂无数据，请重新选择车辆和时间段");

		// Toasts are cleared, so the check below proves that the play button shows the message
		// again.
		ShadowToast.reset();
		replay.findViewById(R.id.btn_replay_play).performClick();
		assertEquals("暂无数据，请重新选择车辆和时间段", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadableReplyStillEndsTheLoading() throws Exception {
		startMonitor();
		// The data server is stopped and an HTML page is served on the host and port from the
		// tms.server property, so the replay request gets a body that cannot be parsed.
		TmsServer.stop();
		URI base = URI.create(System.getProperty("tms.server"));
		HttpServer broken = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		broken.createContext("/", exchange -> {
			byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		broken.start();
		try {
			PathReplayActivity replay = start(PathReplayActivity.class, new Intent());
			waitForToast("暂无数据");
			assertEquals(View.GONE, replay.findViewById(R.id.linearLayout_loading).getVisibility());
		} finally {
			broken.stop(0);
			TmsServer.start();
		}
	}

	@Test
	public void timeDialogRefusesARangeOverThreeDays() {
		startMonitor();
		PathReplayActivity replay = start(PathReplayActivity.class, new Intent());
		replay.findViewById(R.id.btn_replay_time).performClick();
		Dialog timeDialog = ShadowDialog.getLatestDialog();
		// The custom range is refused first while neither date is chosen.
		timeDialog.findViewById(R.id.tv_selfdefine).performClick();
		timeDialog.findViewById(R.id.btn_dialog_set).performClick();
		assertEquals("请选择起始时间和终止时间", ShadowToast.getTextOfLatestToast());

		timeDialog.findViewById(R.id.iv_startTime).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The start date is set four days back and the end picker is confirmed unchanged, so the
		// span goes past the 3-day limit.
		Calendar fourDaysAgo = Calendar.getInstance();
		fourDaysAgo.add(Calendar.DAY_OF_YEAR, -4);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(fourDaysAgo.get(Calendar.YEAR),
				fourDaysAgo.get(Calendar.MONTH), fourDaysAgo.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_set).performClick();
		timeDialog.findViewById(R.id.iv_endTime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();

		timeDialog.findViewById(R.id.btn_dialog_set).performClick();
		assertEquals("轨迹回放时间段必须在3天以内，请重新选择", ShadowToast.getTextOfLatestToast());
		// A refused range keeps the dialog open for another choice.
		assertTrue(timeDialog.isShowing());

		// A preset day range passes, closes the dialog and runs a query that finds no points.
		timeDialog.findViewById(R.id.tv_daybeforeyesterday).performClick();
		timeDialog.findViewById(R.id.btn_dialog_set).performClick();
		assertFalse(timeDialog.isShowing());
		waitForToast("暂无数据，请重新选择车辆和时间段");
	}

	@Test
	public void theChosenReplaySpeedIsKept() {
		startMonitor();
		PathReplayActivity replay = start(PathReplayActivity.class, new Intent());
		replay.findViewById(R.id.btn_replay_intervel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.list_commonr)).performItemClick(null, 3, 0);
		dialog.findViewById(R.id.btn_left).performClick();
		assertEquals(3, SharedPreferenceManager.getSpeedIndex(context));
	}
}
