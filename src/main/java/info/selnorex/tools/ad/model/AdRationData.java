/*
 * Parses one network entry from JSON: name, key, a string params map and configs. In configs,
 * "click" and "reload" become fields and other keys stay as strings, and priority and weight are
 * optional. A JSONException silently stops parsing and keeps what was read so far. For example, a
 * missing "params" leaves name and key set, params empty and clickRate -1.
 */
package info.selnorex.tools.ad.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import info.selnorex.tools.ad.full.AdLoader;

public final class AdRationData {
	public String name;
	public String key;
	public HashMap params;
	public HashMap configs;
	public double clickRate;
	public int reloadSeconds;
	public int priority;
	public int weight;
	public double ecpm;
	
	/**
	 * Loader attached to this ration elsewhere; null until set.
	 */
	public AdLoader adapter = null;

	public AdRationData(JSONObject obj) {
		name = "default";
		key = "";
		clickRate = -1;
		reloadSeconds = -1;
		priority = 0;
		weight = 0;
		params = new HashMap();
		configs = new HashMap();
		if (obj != null) {
			try {
				name = obj.getString("name");
				key = obj.getString("key");

				JSONObject paramsObj = obj.getJSONObject("params");
				// Replaced only after getJSONObject succeeds, so a missing "params" keeps the
				// empty map.
				params = new HashMap(paramsObj.length());
				// This local shadows the key field, which was already assigned above.
				String key;
				String value;
				// The put sits in the loop update, so each pair is stored after the body reads it.
				for (Iterator iterator = paramsObj.keys(); iterator.hasNext(); params.put(key, value)) {
					key = (String) iterator.next();
					value = paramsObj.getString(key);
				}

				JSONObject configsObj = obj.getJSONObject("configs");
				configs = new HashMap(configsObj.length());
				for (Iterator iterator1 = configsObj.keys(); iterator1.hasNext();) {
					key = (String) iterator1.next();
					// {"click":0.5,"reload":60,"x":"y"} gives clickRate 0.5, reloadSeconds 60 and
					// configs {x=y}.
					if (key.equals("click"))
						clickRate = configsObj.getDouble("click");
					else if (key.equals("reload"))
						reloadSeconds = configsObj.getInt("reload");
					else
						configs.put(key, configsObj.getString(key));
				}

				// When absent, the default of 0 is kept.
				if (obj.has("priority"))
					priority = obj.getInt("priority");
				if (obj.has("weight"))
					weight = obj.getInt("weight");
			} catch (JSONException e) {

			}
		} else {
			// A null JSON object gives these defaults instead of -1.
			clickRate = 0;
			reloadSeconds = 300;
		}

	}

	@Override
	public final String toString() {
		return "Ration [name=" + name + ", key=" + key + ", clickrate=" + clickRate + ", reload=" + reloadSeconds + ", params=" + params + ", configs=" + configs + ", hashCode()=" + hashCode() + "]";
	}

}
