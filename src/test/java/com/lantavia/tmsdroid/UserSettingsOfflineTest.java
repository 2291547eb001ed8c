package com.lantavia.tmsdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;
import com.lantavia.tmsdroid.ui.fragment.OfflineCityListFragment;
import com.lantavia.tmsdroid.util.OfflineMapUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserSettingsOfflineTest extends AppTestBase {

	/**
	 * Works on any root view: activity decor views as well as single list rows.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Only sets the text, so each check still needs its own click afterwards.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void headImageChosenOnTheSecondPageIsSaved() {
		saveDemoLogin();
		// Index 5 is preset, so the first open-and-confirm without choosing anything must leave 5
		// in place.
		SharedPreferenceManager.setHeadImageIndex(context, 5);
		UserInfoActivity activity = start(UserInfoActivity.class, new Intent());
		activity.findViewById(R.id.iv_userinfo_user).performClick();
		// Idling lets the posted popup show, so getLatestPopupWindow can find it.
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_dialog_set).performClick();
		assertEquals(5, SharedPreferenceManager.getHeadImageIndex(context));

		activity.findViewById(R.id.iv_userinfo_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The content view from the first opening is reused here, so the second click must show
		// the same popup content.
		ViewPager pager = (ViewPager) popup.findViewById(R.id.myviewpager);
		GridView secondPage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// Grid pages are found by their first item id. The page starting at id 12 is the
			// second page, so position 1 on it is image 13 (12 + 1).
			if (grid.getAdapter().getItemId(0) == 12) {
				secondPage = grid;
			}
		}

		// No view is passed; only position 1 and id 13 are given.
		secondPage.performItemClick(null, 1, 13);
		// After the click, item 1 must be the selected-state image of index 13.
		assertEquals(MyApplication.selectedImageList.get(13), secondPage.getAdapter().getItem(1));
		popup.findViewById(R.id.btn_dialog_set).performClick();

		assertEquals(13, SharedPreferenceManager.getHeadImageIndex(context));
		ImageView head = (ImageView) activity.findViewById(R.id.iv_userinfo_user);
		// The head icon must switch to the unselected-state image of the newly saved index 13,
		// compared by resource id.
		assertEquals((int) MyApplication.unselectedImageList.get(13), shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void phoneChangeIsCheckedSentAndSaved() {
		saveDemoLogin();
		ModifyPhoneActivity activity = start(ModifyPhoneActivity.class, new Intent());
		type(activity, R.id.ed_new_phone_number, "1390000");
		activity.findViewById(R.id.btn_confirm).performClick();
		// Seven digits fail the length check at once, so the toast is read without waiting.
		assertEquals("电话号码长度必须为11位，或以上", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.ed_new_phone_number, "13900001111");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitForToast("修改电话号码成功");
		assertEquals("13900001111", SharedPreferenceManager.getUserPhone(context));
		// Success opens UserInfoActivity. Starting it with that same intent must show the new
		// number, read back from the saved value.
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("13900001111", text(start(UserInfoActivity.class, back).getWindow().getDecorView(), R.id.tv_user_info_phone));
	}

	@Test
	public void passwordChangeIsCheckedAndTheNewOneLogsIn() {
		saveDemoLogin();
		ModifyPasswordActivity activity = start(ModifyPasswordActivity.class, new Intent());
		type(activity, R.id.ed_new_password, "654321");
		type(activity, R.id.ed_new_password_confirm, "654320");
		activity.findViewById(R.id.btn_confirm).performClick();
		// The two entries differ only in the last digit; the mismatch toast comes at once, without
		// waiting.
		assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.ed_new_password_confirm, "654321");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitForToast("修改密码成功");
		assertEquals("654321", SharedPreferenceManager.getPassword(context));

		// Clearing login state and the first-install flag makes MainActivity show the login form
		// again rather than the monitor.
		SharedPreferenceManager.setLoginState(context, false);
		SharedPreferenceManager.setFirstInstallFlag(context, false);
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(login, R.id.et_username, "demo");
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The test passes only if the changed password now logs in.
		waitFor(() -> SharedPreferenceManager.getLoginState(context));
	}

	@Test
	public void refreshIntervalFromTheDialogAndTyped() {
		NewSettingActivity activity = start(NewSettingActivity.class, new Intent());
		activity.findViewById(R.id.linear_setting_interval_top).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.list_commonr);
		// List position 2 stands for 120 seconds, shown as the two-minute label.
		items.performItemClick(null, 2, 0);
		// The choice is saved only when the dialog's left button is pressed.
		dialog.findViewById(R.id.btn_left).performClick();
		assertEquals(120, SharedPreferenceManager.getRefreshInterval(context));
		assertEquals("两分钟", text(activity.getWindow().getDecorView(), R.id.tv_setting_interval_value));

		// A typed interval uses its own button and replaces the dialog value: 45 seconds.
		type(activity, R.id.et_setting_interval, "45");
		activity.findViewById(R.id.btn_setting_interval).performClick();
		assertEquals(45, SharedPreferenceManager.getRefreshInterval(context));

		// A negative value is refused with a toast, and the earlier 45 stays saved.
		type(activity, R.id.et_setting_interval, "-5");
		activity.findViewById(R.id.btn_setting_interval).performClick();
		assertEquals("刷新间隔输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals(45, SharedPreferenceManager.getRefreshInterval(context));
	}

	@Test
	public void switchesFlipPersistAndTheAlertsFollowThem() {
		NewSettingActivity activity = start(NewSettingActivity.class, new Intent());
		View details = activity.findViewById(R.id.linear_setting_alert);
		activity.findViewById(R.id.linear_setting_alert_top).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		// One click each turns both switches off, so both start out on.
		activity.findViewById(R.id.switch_setting_sound).performClick();
		activity.findViewById(R.id.switch_setting_shock).performClick();
		assertFalse(SharedPreferenceManager.getSwitchSoundState(context));
		assertFalse(SharedPreferenceManager.getSwitchShockState(context));
		ImageView shock = (ImageView) activity.findViewById(R.id.switch_setting_shock);
		assertEquals(R.drawable.switch_off, shadowOf(shock.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.linear_setting_alert_top).performClick();
		assertEquals(View.GONE, details.getVisibility());

		// With vibration turned off, the monitor's alerts must vibrate for 0 ms in total once
		// AlertInfoList has loaded.
		startMonitor();
		waitFor(() -> MyApplication.AlertInfoList != null);
		assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		activity.findViewById(R.id.linear_setting_offlinemap).performClick();
		assertEquals(OfflineMapActivity_new.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void citiesStartedFromTheListPauseAllHoldsThemAndTheFinishedMapOpens() {
		OfflineMapActivity_new activity = start(OfflineMapActivity_new.class, new Intent());
		activity.findViewById(R.id.layout_citylist).performClick();
		// Idling lets the city list fill before rows are looked for.
		shadowOf(Looper.getMainLooper()).idle();
		ListView cities = (ListView) activity.findViewById(R.id.lv_allCitys);
		for (String city : new String[] {"苏州市", "北京市"}) {
			View row = rowWith(cities, city);
			// The row's position and item id are worked out from its view, so the click matches a
			// real tap.
			int position = cities.getPositionForView(row);
			cities.performItemClick(row, position, cities.getItemIdAtPosition(position));
		}

		activity.findViewById(R.id.layout_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView downloads = (ListView) activity.findViewById(R.id.lv_downloadCitys);
		rowWith(downloads, "苏州市").findViewById(R.id.iv_more).performClick();
		// After pause all, the row's button must read resume, and its state text must not move
		// over one second of idled looper time.
		activity.findViewById(R.id.linear_allpause).performClick();
		assertEquals("继续下载", text(rowWith(downloads, "苏州市"), R.id.btn_downloadupdate));
		String paused = text(rowWith(downloads, "苏州市"), R.id.tv_state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(paused, text(rowWith(downloads, "苏州市"), R.id.tv_state));

		rowWith(downloads, "苏州市").findViewById(R.id.btn_viewmap).performClick();
		// A map still downloading cannot be viewed; only a toast appears and no activity starts.
		assertEquals("地图正在下载，暂无法查看", ShadowToast.getTextOfLatestToast());
		// Resume all; the test waits until the state text reads downloaded.
		activity.findViewById(R.id.linear_alldownload).performClick();
		waitFor(() -> text(rowWith(downloads, "苏州市"), R.id.tv_state).equals("已下载"));

		rowWith(downloads, "苏州市").findViewById(R.id.btn_viewmap).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ShowMapActivity map = start(ShowMapActivity.class, intent);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The map's target latitude is about 31.3, while the intent's x extra holds the longitude,
		// about 120.6. Both are checked to within 0.1.
		assertEquals(31.3, mapView.getMap().getMapStatus().target.latitude, 0.1);
		assertEquals(120.6, intent.getDoubleExtra("x", 0), 0.1);
	}

	@Test
	public void aCityListRefreshedWhileAProvinceIsOpenStillOpensIt() {
		OfflineMapActivity_new activity = start(OfflineMapActivity_new.class, new Intent());
		activity.findViewById(R.id.layout_citylist).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView cities = (ListView) activity.findViewById(R.id.lv_allCitys);
		// Clicking the province name opens it. Finding a city row under it is the test's proof
		// that it is open.
		rowWith(cities, "江苏省").findViewById(R.id.tv_cityname).performClick();
		rowWith(cities, "南京市");

		MKOfflineMap offline = new MKOfflineMap();
		// The new data is built from a fresh MKOfflineMap with the hot-city and nationwide lists,
		// under the keys the fragment's refresh is given.
		HashMap<String, List<OfflineMapCityBean>> citys = new HashMap<String, List<OfflineMapCityBean>>();
		citys.put("热门城市", OfflineMapUtil.fromMKRecordToCityBeans(offline.getHotCityList(), null));
		citys.put("全国", OfflineMapUtil.fromMKRecordToCityBeans(offline.getOfflineCityList(), null));
		((OfflineCityListFragment) activity.getFragmentManager().findFragmentById(R.id.frame_offlinemap)).refresh(citys);

		// After the refresh, clicking the province must still show its cities, and another
		// province's row must still be in the list.
		rowWith(cities, "江苏省").findViewById(R.id.tv_cityname).performClick();
		rowWith(cities, "南京市");
		rowWith(cities, "广东省");
	}
}
