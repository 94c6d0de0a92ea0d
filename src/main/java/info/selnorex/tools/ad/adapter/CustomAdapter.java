/*
 * Serves ads built from the ration's own content. handle starts a RationFetchTask, which builds a
 * BaseAdView and registers this adapter as its listener. The view's callbacks then either push it
 * into the layout or roll the layout over. The pending flag makes loaded and failed count once
 * between them.
 */
package info.selnorex.tools.ad.adapter;

import android.content.Context;

import info.selnorex.tools.ads.AdHelper;
import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPushTask;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.view.AdViewListener;
import info.selnorex.tools.ad.view.BaseAdView;

public final class CustomAdapter extends AdAdapter implements AdViewListener {
	
	/**
	 * Set by RationFetchTask on the main thread; while it is non-null, a later fetch skips its
	 * background work.
	 */
	BaseAdView adView = null;

	public CustomAdapter(AdLayout layout,AdRationData adData) {
		super(layout,adData);
	}
	
	@Override
	public final void onAdFailed() {
		final String TAG = getLogTag();
		if(!pending) { 
			return;
		}
		pending = false;
		if (adView != null) {
			// Detached so the view cannot report to this adapter again.
			adView.setListener(null);
		}
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			layout.rollover();
			Context context = (Context) layout.activityRef.get();
			if (context!=null && adConfig!=null) {
				AdHelper.trackEvent(context, "OnFailedToReceiveAd",
						adConfig.name, "");
			}
		}
	}

	@Override
	public final void onAdLoaded() {
		final String TAG = getLogTag();
		if(!pending) { 
			return;
		}
		pending = false;
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEvent(context, "OnReceiveAd", adConfig.name,
						layout.getLabel());
			}
			// The view is posted to the layout's handler, then the display timer and the next
			// rotation start.
			layout.handler.post(new AdPushTask(layout, adView));
			layout.startAdTimer();
			layout.scheduleNextRotate();
		}
	}

	@Override
	public final void onAdPresented() {
		// Not gated by pending, so every presented event the view sends is tracked and passed to
		// the layout.
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEvent(context, "OnPresentScreen",
						adConfig.name, layout.getLabel());
			}
			layout.notifyAdReady();
		}
	}

	@Override
	public final void handle() {
		new RationFetchTask(this).execute(null,null,null);
	}
	
	@Override
	public final void stop()
	{
		super.stop();
		if (adView != null) {
			adView.reset();
			adView = null;
		}
	}
}
