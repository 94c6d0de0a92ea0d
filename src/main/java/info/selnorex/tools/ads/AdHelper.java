/*
 * Thin wrappers over the Umeng MobclickAgent analytics calls: one reads a numeric online config
 * value, the others send events tagged with the ad network and label.
 */
package info.selnorex.tools.ads;

import android.content.Context;

import java.util.HashMap;

public final class AdHelper {
	public static long loadLongConfig(Context context, String key) {
		// Any parse failure, including an absent value, leaves the default of 500.
		long val = 500;
		try {
			val = Long.parseLong(com.umeng.analytics.MobclickAgent.getConfigParams(context,key));
		}
		catch (Exception ex) {}
		return val;
	}
	
	public static void trackEvent(Context context, String event, String network, String label) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("AdNetWork", network);
		dict.put("Label", label);
		com.umeng.analytics.MobclickAgent.onEvent(context, event, dict);
	}
	
	public static void trackEventWithDuration(Context context, String event, String network, String label, long duration) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("AdNetWork", network);
		// A null label is left out of the event map rather than sent.
		if (label != null) {
			dict.put("Label", label);
		}
		com.umeng.analytics.MobclickAgent.onEventDuration(context, event, dict, duration);
	}
	
}
