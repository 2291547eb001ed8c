/*
 * Keeps every saved setting and login value in one private preferences file. Each public getter
 * and setter pair hands a fixed key to a typed private helper. The helper reopens the file through
 * the given Context on every call, so there is no cached state and any Context of the app will do.
 * Each key has its own default, used until the first write. Writes go through commit, so a setter
 * returns only after the value is saved.
 */
package com.esayit.tmsdroid.Persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantavia.tmsdroid.MyApplication;

/**
 * All persisted settings and login details, kept in one SharedPreferences file.
 */
public class SharedPreferenceManager {
	/**
	 * Name of the preferences file that all keys live in; renaming it starts from an empty file
	 * and loses everything stored so far.
	 */
	private static final String FILE_NAME = "tmsdroid";

	/**
	 * Stored values are found only by these key strings, so changing one makes the old value
	 * unreachable and its getter falls back to its default.
	 */
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LOGIN_STATE = "login_state";
	private static final String KEY_USER_PHONE = "user_phone";
	private static final String KEY_USER_GROUP_NAME = "user_group_name";
	private static final String KEY_SERVICE_PROVIDER_NAME = "service_provider_name";
	private static final String KEY_SERVICE_PROVIDER_PHONE = "service_provider_phone";
	private static final String KEY_SERVICE_PROVIDER_ADDRESS = "service_provider_address";
	private static final String KEY_FIRST_INSTALL = "first_install";
	private static final String KEY_HEAD_IMAGE_INDEX = "head_image_index";
	private static final String KEY_REFRESH_INTERVAL = "refresh_interval";
	private static final String KEY_SPEED_INDEX = "speed_index";
	private static final String KEY_SWITCH_SOUND = "switch_sound";
	private static final String KEY_SWITCH_SHOCK = "switch_shock";

	/**
	 * MODE_PRIVATE restricts the file to this app.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// A missing key gives the empty default rather than null, so callers such as
		// TextView.setText always get a String.
		return getPreferences(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// commit writes synchronously, so a getter called right after this setter reads the new
		// value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	private static void setInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static String getUserName(Context context) {
		return getString(context, KEY_USER_NAME);
	}

	public static void setUserName(Context context, String userName) {
		setString(context, KEY_USER_NAME, userName);
	}

	public static String getPassword(Context context) {
		return getString(context, KEY_PASSWORD);
	}

	public static void setPassword(Context context, String password) {
		setString(context, KEY_PASSWORD, password);
	}

	public static boolean getLoginState(Context context) {
		// Defaults to false, so a fresh install counts as logged out until setLoginState(true) is
		// called.
		return getBoolean(context, KEY_LOGIN_STATE, false);
	}

	public static void setLoginState(Context context, boolean loggedIn) {
		setBoolean(context, KEY_LOGIN_STATE, loggedIn);
	}

	public static String getUserPhone(Context context) {
		return getString(context, KEY_USER_PHONE);
	}

	public static void setUserPhone(Context context, String phone) {
		setString(context, KEY_USER_PHONE, phone);
	}

	public static String getUserGroupName(Context context) {
		return getString(context, KEY_USER_GROUP_NAME);
	}

	public static void setUserGroupName(Context context, String groupName) {
		setString(context, KEY_USER_GROUP_NAME, groupName);
	}

	public static String getServiceProviderName(Context context) {
		return getString(context, KEY_SERVICE_PROVIDER_NAME);
	}

	public static void setServiceProviderName(Context context, String name) {
		setString(context, KEY_SERVICE_PROVIDER_NAME, name);
	}

	public static String getServiceProviderPhone(Context context) {
		return getString(context, KEY_SERVICE_PROVIDER_PHONE);
	}

	public static void setServiceProviderPhone(Context context, String phone) {
		setString(context, KEY_SERVICE_PROVIDER_PHONE, phone);
	}

	public static String getServiceProviderAddress(Context context) {
		return getString(context, KEY_SERVICE_PROVIDER_ADDRESS);
	}

	public static void setServiceProviderAddress(Context context, String address) {
		setString(context, KEY_SERVICE_PROVIDER_ADDRESS, address);
	}

	/**
	 * True until the guide has been passed once.
	 */
	public static boolean getFirstInstallFlag(Context context) {
		return getBoolean(context, KEY_FIRST_INSTALL, true);
	}

	public static void setFirstInstallFlag(Context context, boolean firstInstall) {
		setBoolean(context, KEY_FIRST_INSTALL, firstInstall);
	}

	/**
	 * Index into MyApplication's head image lists.
	 */
	public static int getHeadImageIndex(Context context) {
		// Defaults to 0, the first image, until an index is chosen and saved.
		return getInt(context, KEY_HEAD_IMAGE_INDEX, 0);
	}

	public static void setHeadImageIndex(Context context, int index) {
		setInt(context, KEY_HEAD_IMAGE_INDEX, index);
	}

	/**
	 * Refresh interval of the vehicle positions, in seconds.
	 */
	public static int getRefreshInterval(Context context) {
		// Falls back to MyApplication.DEFAULT_REFRESH_INTERVAL until an interval is saved.
		return getInt(context, KEY_REFRESH_INTERVAL, MyApplication.DEFAULT_REFRESH_INTERVAL);
	}

	public static void setRefreshInterval(Context context, int seconds) {
		setInt(context, KEY_REFRESH_INTERVAL, seconds);
	}

	/**
	 * Track replay speed: 0 quick, 1 normal, 2 middle, 3 slow.
	 */
	public static int getSpeedIndex(Context context) {
		// Defaults to 0, which the note above names as quick.
		return getInt(context, KEY_SPEED_INDEX, 0);
	}

	public static void setSpeedIndex(Context context, int index) {
		setInt(context, KEY_SPEED_INDEX, index);
	}

	public static boolean getSwitchSoundState(Context context) {
		// Sound and vibration both default to true, so both are on until switched off.
		return getBoolean(context, KEY_SWITCH_SOUND, true);
	}

	public static void setSwitchSoundState(Context context, boolean on) {
		setBoolean(context, KEY_SWITCH_SOUND, on);
	}

	public static boolean getSwitchShockState(Context context) {
		return getBoolean(context, KEY_SWITCH_SHOCK, true);
	}

	public static void setSwitchShockState(Context context, boolean on) {
		setBoolean(context, KEY_SWITCH_SHOCK, on);
	}
}
