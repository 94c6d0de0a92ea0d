/*
 * Ordered fallback list of rations for one slot. first() restarts at the top and spends one
 * repeat, and next() walks the later rations. Each ration returned is passed to
 * DeviceInfo.loadAdSource.
 */
package info.selnorex.tools.ad.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import info.selnorex.tools.config.DeviceInfo;

// 广告服务单位策略
public final class AdSlot {
	public int interval;
	public int repeat;
	private int index = 0;
	public List rations = new ArrayList();

	public final AdRationData first(Context activity) {
		// With repeat 2, first() succeeds twice and then returns null. An empty list returns null
		// without spending a repeat.
		if (repeat > 0 && rations.size() != 0) {
			
			--repeat;
			index = 0;
			final AdRationData ration = (AdRationData) rations.get(0);
			DeviceInfo.loadAdSource(activity, ration);
			return ration;
		} else {
			return null;
		}
	}

	public final AdRationData next(Context activity) {
		// With three rations, first() returns 0 and next() returns 1, then 2, then null. index
		// keeps growing until first() resets it.
		index++;
		if (index >= rations.size()) {
			return null;
		} else {
			final AdRationData ration = (AdRationData) rations.get(index);
			DeviceInfo.loadAdSource(activity, ration);
			return ration;
		}
	}

	@Override
	public final String toString() {
		return super.toString() + " [time=" + interval + ", repeat=" + repeat + ", idx=" + index + ", rations=" + rations + "]";
	}
}
