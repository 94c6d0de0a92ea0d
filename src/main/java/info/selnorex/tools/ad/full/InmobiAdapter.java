/*
 * InMobi interstitial adapter with the same flow as the AdMob one. Unlike AdMob, show() is also
 * posted to the UI thread and does nothing if the activity is gone. onAdRequestLoaded sets ready
 * without checking which ad loaded.
 */
package info.selnorex.tools.ad.full;

import android.app.Activity;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

import info.selnorex.tools.ad.model.AdRationData;

public final class InmobiAdapter extends AdLoader implements IMAdInterstitialListener {
	IMAdInterstitial interstitial;

	public InmobiAdapter(Activity activity, AdRationData ration) {
		super(activity, ration);
	}

	@Override
	public final void load() {
		Activity activity = (Activity) activityRef.get();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// The second lookup covers the activity being collected between posting and
					// running.
					Activity activity = (Activity) activityRef.get();
					if (null != activity) {
						interstitial = new IMAdInterstitial(activity, ration.key);
						interstitial.setIMAdInterstitialListener(InmobiAdapter.this);
						// The request is asynchronous, and its result arrives through
						// onAdRequestLoaded or onAdRequestFailed.
						interstitial.loadNewAd();
					}
				}
			});
		}
	}

	@Override
	public final void show() {
		// interstitial is assigned only after the load runnable has run on the UI thread.
		Activity activity = (Activity) activityRef.get();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// Runs on the UI thread because the show call was posted there.
					interstitial.show();
					logShown();
				}
			});
		}
	}

	@Override
	public final void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode code) {
		String message = "onAdRequestFailed, ErrorCode: " + code;
		logShown();
		ready = false;
	}

	@Override
	public final void onAdRequestLoaded(IMAdInterstitial ad) {
		logShown();
		// Marks the ad as shown-ready for callers polling the ready field.
		ready = true;
	}

	@Override
	public final void onDismissAdScreen(IMAdInterstitial ad) {

	}

	@Override
	public final void onLeaveApplication(IMAdInterstitial ad) {

	}

	@Override
	public final void onShowAdScreen(IMAdInterstitial ad) {

	}

}
