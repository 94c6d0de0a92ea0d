package info.selnorex.tools.ad.adapter;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ad.data.AdRationData;

/**
 * Shows nothing. It only waits the default refresh interval before rotating again.
 */
public final class RotateDefaultAdapter extends AdAdapter{
	public RotateDefaultAdapter(AdLayout layout,AdRationData adData) {
		super(layout,adData);
	}

	@Override
	public final void handle2() {
		AdLayout layout = (AdLayout)layoutRef.get();
		if(layout!=null)
			layout.scheduleRotateIn(layout.rationManager.getDefaultRefresh());
	}
}
