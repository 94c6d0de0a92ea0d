/*
 * AdMob interstitial adapter. load() posts creation and the ad request to the UI thread, with this
 * object as the listener. onReceiveAd and onFailedToReceiveAd then set ready. show() runs on the
 * caller's thread.
 */
package info.selnorex.tools.ad.full;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import info.selnorex.tools.ad.model.AdRationData;

public final class AdmobAdapter extends AdLoader implements AdListener {
	InterstitialAd interstitial;

	public AdmobAdapter(Activity activity, AdRationData ration) {
		super(activity, ration);
	}

	@Override
	public final void load() {
		// The activity is checked again inside the runnable because it can be collected before the
		// runnable runs.
		Activity activity = (Activity) activityRef.get();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {

					Activity activity = (Activity) activityRef.get();
					if (null != activity) {
						interstitial = new InterstitialAd(activity, ration.key);
						// Registering this adapter makes the callbacks below update ready.
						interstitial.setAdListener(AdmobAdapter.this);

						AdRequest request = new AdRequest();
						interstitial.loadAd(request);
					}
				}
			});
		}
	}

	@Override
	public final void show() {
		// interstitial is null until the load runnable has run, so show() needs load() to have
		// completed first.
		interstitial.show();
		logShown();
	}

	@Override
	public final void onDismissScreen(Ad ad) {

	}

	@Override
	public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
		String message = "onFailedToReceiveAd " + code;
		logShown();
		// A failed request clears ready so the ad is not shown.
		ready = false;
	}

	@Override
	public final void onLeaveApplication(Ad ad) {

	}

	@Override
	public final void onPresentScreen(Ad ad) {

	}

	@Override
	public final void onReceiveAd(Ad ad) {
		// The identity check ignores callbacks for any ad other than this adapter's interstitial.
		if (ad == interstitial) {
			logShown();
			ready = true;
		}
	}

}
