/*
 * Wraps one shared Gson instance for turning objects into JSON strings and back; Gson instances
 * can be shared across threads.
 */
package com.lantavia.tmsdroid.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String toJsonString(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T getObjectFromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
