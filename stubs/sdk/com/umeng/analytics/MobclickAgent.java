/*
 * Stand-in for the Umeng analytics and online-configuration SDK (not served by any registry).
 * Events are dropped. Online parameters come from the properties file named by the system
 * property "umeng.params"; a missing file or key gives "" (never null).
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class MobclickAgent {

	public static String getConfigParams(Context context, String key) {
		String path = System.getProperty("umeng.params");
		if (path == null) {
			return "";
		}
		Properties params = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				params.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
		return params.getProperty(key, "");
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void onEvent(Context context, String event, Map<String, String> map) {
	}

	public static void onEventDuration(Context context, String event, Map<String, String> map, long duration) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	// Called once at app start, before the online configuration update; what it does in the SDK
	// is not visible from its callers, so here it does nothing.
	public static void a() {
	}
}
