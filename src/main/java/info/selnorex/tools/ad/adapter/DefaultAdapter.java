/*
 * Shows the offline placeholder ad: handle builds a DefaultNoNetworkAd, posts it into the layout
 * and schedules the next rotation, without waiting for a listener callback.
 */
package info.selnorex.tools.ad.adapter;

import android.app.Activity;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPushTask;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.view.BaseAdView;
import info.selnorex.tools.ad.view.DefaultNoNetworkAd;

public final class DefaultAdapter extends AdAdapter{
	private BaseAdView adView = null;
	
	public DefaultAdapter(AdLayout layout,AdRationData adData) {
		super(layout,adData);
	}

	@Override
	public final void handle() {
		// A second call after the view exists does nothing.
		if(adView!=null)
		{
			return;
		}
		AdLayout layout = (AdLayout)layoutRef.get();
		if(layout==null)
		{
			return;
		}
		Activity context = (Activity)layout.activityRef.get();
		if(context==null)
		{
			return;
		}
		adView = new DefaultNoNetworkAd(context,layout.adType);
		layout.handler.post(new AdPushTask(layout,adView));
		layout.scheduleNextRotate();
	}
}
