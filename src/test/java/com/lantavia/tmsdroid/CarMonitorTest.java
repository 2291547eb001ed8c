/*
 * Checks the vehicle monitor against the server's initial five vehicles: the list's status counts
 * and filters, the plate search, the map panel filled by a marker tap, the side menu and logout.
 * It also checks two plain info screens. Each test starts from a saved demo login and waits for
 * the first positions fetch. Views are then clicked directly, and results are read from view
 * texts, drawable resource ids and the next intent the activity started.
 */
package com.lantavia.tmsdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CarMonitorTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int imageOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each call uses up one started intent, so it is read right after the click that caused it;
	 * when none is queued, the chained calls throw.
	 */
	private static String startedClass(CarMonitorActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listCountsFiltersAndRowsFromTheServer() {
		CarMonitorActivity activity = startMonitor();
		View root = activity.getWindow().getDecorView();
		// The initial data holds 5 vehicles: 3 online and 2 offline.
		assertEquals("5", text(root, R.id.tv_status_all_count));
		assertEquals("3", text(root, R.id.tv_status_online_count));
		assertEquals("2", text(root, R.id.tv_status_offline_count));
		assertEquals("苏州顺达物流", text(root, R.id.tv_list_company_name));

		ListView list = (ListView) activity.findViewById(R.id.list_car_monitor);
		// The online filter leaves 3 rows. A moving and a parked vehicle show different drawables.
		activity.findViewById(R.id.layout_status_online).performClick();
		assertEquals(3, list.getAdapter().getCount());
		View moving = rowWith(list, "苏E8A326");
		assertEquals(R.drawable.car_online, imageOf(moving, R.id.iv_vehicle));
		assertEquals(R.drawable.car_stay, imageOf(rowWith(list, "苏E3K597"), R.id.iv_vehicle));
		// The location text is filled in later by a lookup, so the test waits for it to begin with
		// the latitude prefix.
		waitFor(() -> text(moving, R.id.tv_location).startsWith("北纬"));

		activity.findViewById(R.id.layout_status_offline).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.moto_offline, imageOf(rowWith(list, "苏EM3306"), R.id.iv_vehicle));
	}

	@Test
	public void searchKeepsThePlatesContainingTheText() {
		CarMonitorActivity activity = startMonitor();
		((EditText) activity.findViewById(R.id.et_search)).setText("e8a");

		ListView list = (ListView) activity.findViewById(R.id.list_car_monitor);
		assertEquals(1, list.getAdapter().getCount());
		rowWith(list, "苏E8A326");
	}

	@Test
	public void aMarkerTapFillsTheMapPanel() {
		CarMonitorActivity activity = startMonitor();
		activity.findViewById(R.id.layout_map_monitor).performClick();
		// The map view exists only after switching to the map, so the test waits for it.
		waitFor(() -> activity.findViewById(R.id.bmapView) != null);
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		View root = activity.getWindow().getDecorView();

		// The marker with z-index 3 belongs to position index 2, so the panel's plate and the
		// map's center must both be that vehicle's.
		markerView(mapView, 3).performClick();
		assertEquals(MyApplication.lastPositions.get(2).getVrn(), text(root, R.id.tv_map_monitor_vrn));
		assertEquals(MyApplication.lastPositions.get(2).getLatitudeBd(), mapView.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(MyApplication.lastPositions.get(2).getLongitudeBd(), mapView.getMap().getMapStatus().target.longitude, 1e-9);
		waitFor(() -> text(root, R.id.tv_map_monitor_location).startsWith("北纬"));

		activity.findViewById(R.id.ibtn_changemap).performClick();
		// After the switch to satellite, the button shows the drawable for going back to the
		// normal map.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, mapView.getMap().getMapType());
		assertEquals(R.drawable.image_normal, imageOf(root, R.id.ibtn_changemap));

		activity.findViewById(R.id.ibtn_alert).performClick();
		assertEquals(AlertInfoActivity.class.getName(), startedClass(activity));
	}

	@Test
	public void theMapPanelKeepsItsVehicleThroughASearch() {
		CarMonitorActivity activity = startMonitor();
		activity.findViewById(R.id.layout_map_monitor).performClick();
		waitFor(() -> activity.findViewById(R.id.bmapView) != null);
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		View root = activity.getWindow().getDecorView();
		EditText search = (EditText) activity.findViewById(R.id.et_search);

		markerView(mapView, 2).performClick();
		assertEquals("苏E3K597", text(root, R.id.tv_map_monitor_vrn));
		// 苏E3K597 contains a 5 and stays in the filtered list, so the panel keeps it and trace
		// starts for it.
		search.setText("5");
		activity.findViewById(R.id.layout_map_monitor_trace).performClick();
		assertEquals("苏E3K597", shadowOf(activity).getNextStartedActivity().getStringExtra("VRN"));

		search.setText("");
		markerView(mapView, 5).performClick();
		assertEquals("苏EM3306", text(root, R.id.tv_map_monitor_vrn));
		// 苏EM3306 has no 5 and drops out of the search, so the panel moves to a matching vehicle,
		// here 苏E3K597.
		search.setText("5");
		assertEquals("苏E3K597", text(root, R.id.tv_map_monitor_vrn));
	}

	@Test
	public void sideMenuShowsTheUserAndOpensItsScreens() {
		CarMonitorActivity activity = startMonitor();
		View menu = activity.findViewById(R.id.layout_left_menu);
		// The menu starts hidden, and the back button opens it.
		assertFalse(menu.isShown());
		activity.findViewById(R.id.imagebtn_back).performClick();
		assertTrue(menu.isShown());
		View root = activity.getWindow().getDecorView();
		assertEquals("demo", text(root, R.id.tv_user_name));
		assertEquals("苏州顺达物流", text(root, R.id.tv_menu_company));

		((LinearLayout) menu).getChildAt(0).performClick();
		assertEquals(ServiceProviderInfoActivity.class.getName(), startedClass(activity));
		assertFalse(menu.isShown());
		((LinearLayout) menu).getChildAt(1).performClick();
		assertEquals(MessageActivity.class.getName(), startedClass(activity));
		((LinearLayout) menu).getChildAt(3).performClick();
		assertEquals(PathReplayActivity.class.getName(), startedClass(activity));
		activity.findViewById(R.id.imageView_titleImage).performClick();
		assertEquals(UserInfoActivity.class.getName(), startedClass(activity));
		activity.findViewById(R.id.layout_setting).performClick();
		assertEquals(NewSettingActivity.class.getName(), startedClass(activity));
	}

	@Test
	public void logoutAsksThenClearsTheLoginAndShowsTheLoginScreen() {
		saveDemoLogin();
		ActivityController<CarMonitorActivity> controller = Robolectric.buildActivity(CarMonitorActivity.class).setup();
		waitFor(() -> MyApplication.lastPositions != null);
		CarMonitorActivity activity = controller.get();
		activity.findViewById(R.id.layout_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出当前账号吗？", shadowOf(dialog).getMessage().toString());

		// The logout action sits on the negative button. The looper is idled so the click's work
		// runs before the checks.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SharedPreferenceManager.getLoginState(context));
		assertEquals(MainActivity.class.getName(), startedClass(activity));

		// After logging in again, the first resume fetches the positions anew, and after a second
		// resume the search still gives exactly one row.
		saveDemoLogin();
		MyApplication.lastPositions = null;
		controller.pause().resume();
		waitFor(() -> MyApplication.lastPositions != null);
		controller.pause().resume();
		((EditText) activity.findViewById(R.id.et_search)).setText("e8a");
		assertEquals(1, ((ListView) activity.findViewById(R.id.list_car_monitor)).getAdapter().getCount());
	}

	@Test
	public void providerInfoShowsWhatLoginSaved() {
		// The values are written straight into preferences, as a login would save them, so the
		// screen is checked without any request.
		SharedPreferenceManager.setServiceProviderName(context, "苏州安行科技服务中心");
		SharedPreferenceManager.setServiceProviderPhone(context, "0512-66668888");
		SharedPreferenceManager.setServiceProviderAddress(context, "苏州市工业园区星湖街328号");
		ServiceProviderInfoActivity activity = start(ServiceProviderInfoActivity.class, new Intent());
		View root = activity.getWindow().getDecorView();
		assertEquals("苏州安行科技服务中心", text(root, R.id.tv_service_provider_name));
		assertEquals("0512-66668888", text(root, R.id.tv_service_provier_phone));
		assertEquals("苏州市工业园区星湖街328号", text(root, R.id.tv_service_provider_address));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity activity = start(AboutActivity.class, new Intent());
		assertEquals("版本号：1.0.0", text(activity.getWindow().getDecorView(), R.id.tv_software_version));
	}
}
