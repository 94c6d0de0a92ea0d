package info.selnorex.tools.ad.adapter;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ad.model.AdRationData;

/**
 * Shows nothing. It only waits the default refresh interval before rotating again.
 */
public final class RotateDefaultAdapter extends AdAdapter{
	public RotateDefaultAdapter(AdLayout layout,AdRationData adData) {
		super(layout,adData);
	}

	@Override
	public final void handle() {
		AdLayout layout = (AdLayout)layoutRef.get();
		if(layout!=null) {
			// Cleared so the rotate after the wait polls a fresh script instead of this ration again.
			layout.nextRation = null;
			layout.scheduleRotateIn(layout.rationManager.getDefaultRefresh());
		}
	}
}
