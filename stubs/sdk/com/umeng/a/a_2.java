/*
 * Stand-in for the Umeng SDK under its obfuscated entry name. It is the same API as
 * com.umeng.analytics.MobclickAgent (see that stand-in) and hands every call on to it.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class a_2 {

	public static void a() {
		MobclickAgent.a();
	}

	public static void a(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void b(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void c(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	public static String b(Context context, String key) {
		return MobclickAgent.getConfigParams(context, key);
	}

	public static void a(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}

	public static void a(Context context, String event, String label) {
		MobclickAgent.onEvent(context, event, label);
	}

	public static void a(Context context, String event, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, event, map);
	}

	public static void a(Context context, String event, HashMap<String, String> map, long duration) {
		MobclickAgent.onEvent(context, event, map);
	}
}
