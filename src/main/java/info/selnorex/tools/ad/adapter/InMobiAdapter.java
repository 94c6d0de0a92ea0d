package info.selnorex.tools.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;

import info.selnorex.tools.ads.AdHelper;
import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPushTask;
import info.selnorex.tools.ads.AdType;
import info.selnorex.tools.ad.model.AdRationData;

/**
 * InMobi banner adapter. It requests a banner sized to the layout type and forwards the InMobi
 * callbacks to the layout and analytics.
 */
public final class InMobiAdapter extends AdAdapter implements IMAdListener {

	private IMAdView adView;

	public InMobiAdapter(AdLayout layout, AdRationData adRationData) {
		super(layout, adRationData);
	}

	@Override
	public final void handle() {
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout == null) {
			return ;
		}
		Activity context = (Activity)layout.activityRef.get();
		if (context == null) {
			return ;
		}
		// Rect layouts get a medium rectangle. All other types get a standard banner.
		int unit = layout.adType == AdType.Rect ? IMAdView.INMOBI_AD_UNIT_300X250 : IMAdView.INMOBI_AD_UNIT_320X50;
		adView = new IMAdView(context, unit, adConfig.key);
		adView.setIMAdListener(this);
		adView.loadNewAd();
	}

	@Override
	public final void stop() {
		if (adView != null) {
			// Exceptions from destroy are ignored so stop always completes.
			try {
				adView.destroy();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAdRequestFailed(IMAdView view, ErrorCode errorCode) {
		// Detached first, so the ad cannot call back again even when the result is ignored.
		view.setIMAdListener(null);
		if (!pending) {
			return;
		}
		pending = false;
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			layout.rollover();
			Context context = (Context) layout.activityRef.get();
			if (context!=null && adConfig!=null) {
				AdHelper.trackEvent(context, "OnFailedToReceiveAd",
						adConfig.name, errorCode.toString());
			}
		}
	}

	@Override
	public final void onAdRequestCompleted(IMAdView view) {
		if (!pending) {
			return;
		}
		pending = false;
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEvent(context, "OnReceiveAd",
						adConfig.name, layout.getLabel());
			}
			layout.handler.post(new AdPushTask(layout, view));
			layout.startAdTimer();
			layout.scheduleNextRotate();
		}
	}

}
