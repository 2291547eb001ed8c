/*
 * Holds shared protocol settings: a debug flag, the online timeout, and the server base URL with
 * relative endpoint paths.
 */
package com.lantavia.tmsdroid.protocol;

public class ProtocolConst {
	public static final boolean DEBUG = true;
	/**
	 * 10*60*1000 = 600000 ms, or ten minutes; the online checks add it to a timestamp.
	 */
	public static final long INTERVEL_ONLINE = 10*60*1000;
	
	/**
	 * Read once at class load from the tms.server system property, with a built-in fallback. It
	 * ends in a slash and the paths below start without one, so plain concatenation forms a full
	 * URL.
	 */
	public static final String URL_BASE_STRING =  System.getProperty("tms.server", "http://203.0.113.58:8888/v4/");
    public static final String URL_LOGIN_STRING = "dataAPI/login";
    public static final String URL_LAST_POSTION = "dataAPI/getLastKnown";
    public static final String URL_SET_DEFENCE = "dataAPI/guard";
    public static final String URL_REALTIME_ALERT = "dataAPI/realtimeAlerts";
    public static final String URL_PROCESS_MESSAGE = "dataAPI/markRead";
    public static final String URL_PROCESS_ALERTS = "dataAPI/processAlert";
    public static final String URL_GET_HISTORY_POINTS = "dataAPI/getHistoryPoints";
    public static final String URL_SET_PASSWORD = "dataAPI/setPassword";
    public static final String URL_SET_USER_INFO = "dataAPI/setUserInfo";
    public static final String URL_GET_UNREAD_MESSAGE = "dataAPI/unread";
}
