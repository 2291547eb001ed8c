/*
 * Tests MainActivity's start-up and login under Robolectric, reading results from the fragment in
 * main_fragment, from started intents and from SharedPreferenceManager. Each test starts its own
 * activity; the launch path depends on the first-install flag and a saved login. A second launch
 * in the same test sees what the first one persisted.
 */
package com.lantavia.tmsdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.lantavia.tmsdroid.ui.fragment.GuideFragment;
import com.lantavia.tmsdroid.ui.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchLoginTest extends AppTestBase {

	/**
	 * setup() takes a new activity through create, start, resume and visible. Every call builds a
	 * fresh instance that reads the current preferences.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Callers test the result with instanceof, so an empty container fails the check instead of
	 * throwing.
	 */
	private static Object shownFragment(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/**
	 * Clearing the first-install flag is what makes the launch show LoginFragment instead of
	 * GuideFragment, as the first test shows.
	 */
	private MainActivity loginScreen() {
		SharedPreferenceManager.setFirstInstallFlag(context, false);
		return launch();
	}

	/**
	 * Both fields are filled before the click, because the click starts the check and the request.
	 */
	private static void typeAndLogin(MainActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.et_username)).setText(user);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void firstLaunchShowsTheGuideThenLoginAndNotAgain() {
		// This test never clears the flag, so the launch is expected to show the guide.
		MainActivity activity = launch();
		assertTrue(shownFragment(activity) instanceof GuideFragment);

		((ViewPager) activity.findViewById(R.id.myviewpager)).setCurrentItem(2);
		// The confirm button is looked up only after the pager moves to index 2, the third page,
		// so the test waits for it before clicking.
		waitFor(() -> activity.findViewById(R.id.btn_confirm) != null);
		activity.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> shownFragment(activity) instanceof LoginFragment);

		// A second, fresh activity must open on login. This proves the guide choice was saved, not
		// just held by the first instance.
		assertTrue(shownFragment(launch()) instanceof LoginFragment);
	}

	@Test
	public void rightPasswordSavesTheDetailsAndOpensTheMonitor() {
		MainActivity activity = loginScreen();
		assertEquals("版本号：1.0.0", ((TextView) activity.findViewById(R.id.tv_bottom)).getText().toString());

		typeAndLogin(activity, " demo ", "123456");
		// The spinner is checked right after the click, before any waiting, so it must already
		// show while the reply is pending.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_loading).getVisibility());
		// peek leaves the intent in place, so getNextStartedActivity below can still consume it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(CarMonitorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SharedPreferenceManager.getLoginState(context));
		assertEquals("demo", SharedPreferenceManager.getUserName(context));
		assertEquals("123456", SharedPreferenceManager.getPassword(context));
		// The form gives only a name and a password, so the phone, group and provider values
		// stored here must come from the login reply.
		assertEquals("13812345678", SharedPreferenceManager.getUserPhone(context));
		assertEquals("苏州顺达物流", SharedPreferenceManager.getUserGroupName(context));
		assertEquals("苏州安行科技服务中心", SharedPreferenceManager.getServiceProviderName(context));
		assertEquals("0512-66668888", SharedPreferenceManager.getServiceProviderPhone(context));
		assertEquals("苏州市工业园区星湖街328号", SharedPreferenceManager.getServiceProviderAddress(context));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheFormStays() {
		MainActivity activity = loginScreen();
		typeAndLogin(activity, "demo", "654321");
		// Nothing changes before the failure reply, so the checks below run only after the toast.
		waitForToast("登录失败，请检查网络和用户名密码");

		// getNextStartedActivity gives null when no activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(SharedPreferenceManager.getLoginState(context));
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_loading).getVisibility());
	}

	@Test
	public void anEmptyFieldSendsNothing() {
		MainActivity activity = loginScreen();
		typeAndLogin(activity, "demo", "");

		// The toast is read without waiting, so an empty field is caught on the click itself,
		// before any request. The spinner never shows.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_loading).getVisibility());
	}

	@Test
	public void savedLoginGoesStraightToTheMonitor() {
		saveDemoLogin();
		// After saveDemoLogin, the launch alone must start the monitor, with nothing typed.
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(CarMonitorActivity.class.getName(), next.getComponent().getClassName());
	}
}
