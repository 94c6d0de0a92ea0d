/*
 * Wraps the Google ads SDK banner. handle builds an AdView sized for the layout, fills an
 * AdRequest from AdUserData and the layout's location, and starts loading; the SDK then calls back
 * through AdListener. A received ad is pushed into the layout and starts the rotation timing,
 * while a failure rolls the layout over; the pending flag makes these two outcomes count once
 * between them. The leave and dismiss callbacks are paired through leaveTime to report how long
 * the user was away.
 */
package info.selnorex.tools.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import info.selnorex.tools.ads.AdHelper;
import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPushTask;
import info.selnorex.tools.ads.AdUserData;
import info.selnorex.tools.ads.AdUtils;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.config.ToolsConstants;

import java.text.SimpleDateFormat;

public final class GoogleAdapter extends AdAdapter implements AdListener {
	
	private AdView adView;
	
	/**
	 * Wall-clock milliseconds recorded by onLeaveApplication and read by onDismissScreen.
	 */
	private long leaveTime=0;

	public GoogleAdapter(AdLayout layout, AdRationData adRationData) {
		super(layout, adRationData);
		// A negative click rate is replaced by the shared sample rate, which changes the
		// AdRationData object passed in.
		if (adConfig.clickRate < 0) {
			adConfig.clickRate = ToolsConstants.sampleRate;
		}
	}

	private void log(String string) {
		final String TAG = getLogTag();
		String message = "GoogleAdapter " + string;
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
		
		final AdSize size;
		// Rect layouts get the medium rectangle; every other type gets a leaderboard on tablets
		// and a standard banner otherwise.
		switch ( layout.adType ) {
		case Rect:size = AdSize.IAB_MRECT;break;
		default:size = AdUtils.isTablet(context)?AdSize.IAB_LEADERBOARD:AdSize.BANNER;
		}
		// Measures how long building the view and the request and making the loadAd call take on
		// this thread.
		long startTime = System.currentTimeMillis();
		adView = new AdView(context, size, adConfig.key);
		adView.setAdListener(this);
		AdRequest request = new AdRequest();
		if (AdUserData.isTestMode()) {
			Activity activity = (Activity) layout.activityRef.get();
			if (activity != null) {
				request.addTestDevice(AdUtils.getDeviceId(activity
						.getApplicationContext()));
			}
		}
		// Genders other than male and female leave the request's gender null.
		Gender gender = null;
		switch (AdUserData.getGender()) {
		case MALE:
			gender = Gender.MALE;
			break;
		case FEMALE:
			gender = Gender.FEMALE;
			break;
		default:
			break;
		}
		request.setGender(gender);
		String birthday = null;
		// Formatted as eight digits: year, then month, then day.
		if (AdUserData.getBirthday()!=null ) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			birthday = sdf.format(AdUserData.getBirthday().getTime());
		}
		request.setBirthday(birthday);
		request.setLocation(layout.rationManager.location);
		if (AdUserData.getKeywords() != null)
			request.addKeyword(AdUserData.getKeywords());
		adView.loadAd(request);

		long elapsed = System.currentTimeMillis() - startTime;
		// Past 500 ms, LoadSlow is tracked on every such load, while LoadSlowDev is tracked only
		// once, guarded by a flag kept in shared preferences.
		if(elapsed > 500 && adConfig!=null)
		{
			AdHelper.trackEvent(context, "LoadSlow", adConfig.name, ToolsConstants.deviceSignature);
			SharedPreferences prefs = context.getSharedPreferences("zzcs", Context.MODE_PRIVATE);
			final String key = "AdMobLoadSlowReported";
			final boolean loadSlowReported = prefs.getBoolean(key, false);
			if(loadSlowReported==false)
			{
				SharedPreferences.Editor editor = prefs.edit();
				AdHelper.trackEvent(context, "LoadSlowDev", adConfig.name, ToolsConstants.deviceSignature);
				editor.putBoolean(key, true);
				editor.commit();
			}
		}	
	}

	@Override
	public final void stop() {
		log("AdView will get destroyed");

		// Exceptions from destroy are swallowed, so stopping always completes.
		if (adView != null) {
			try {
				adView.destroy();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onDismissScreen(Ad ad) {
		long endTime = System.currentTimeMillis();
		// Time away from the app, measured from the last onLeaveApplication.
		long  duration = endTime - leaveTime;
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEventWithDuration(context, "OnDismissScreen",
						adConfig.name, layout.getLabel(), duration);
			}
		}
	}

	@Override
	public final void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		final String TAG = getLogTag();
		log("failure (" + errorCode + ")");
		// The listener is detached before the pending check, so this adapter is removed from the
		// ad even when the outcome was already decided.
		ad.setAdListener(null);

		if (!pending) {
			return;
		}
		pending = false;
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			// The layout is rolled over, and the failure is tracked with the SDK error code as its
			// label.
			layout.rollover();
			Context context = (Context) layout.activityRef.get();
			if (context!=null && adConfig!=null) {
				AdHelper.trackEvent(context, "OnFailedToReceiveAd",
						adConfig.name, errorCode.toString());
			}
		}
	}

	@Override
	public final void onLeaveApplication(Ad ad) {
		leaveTime = System.currentTimeMillis();
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEvent(context, "OnLeaveApplication",
						adConfig.name, layout.getLabel());
			}
		}
	}

	@Override
	public final void onPresentScreen(Ad ad) {
		AdLayout layout = (AdLayout) layoutRef.get();
		if (layout != null) {
			Context context = (Context) layout.activityRef.get();
			if (context != null && adConfig != null) {
				AdHelper.trackEvent(context, "OnPresentScreen",
						adConfig.name, layout.getLabel());
			}
			// Not gated by pending, so each presented screen is tracked and reported to the
			// layout.
			layout.notifyAdReady();
		}
	}

	@Override
	public final void onReceiveAd(Ad ad) {
		final String TAG = getLogTag();
		log("success");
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
			// The receive is tracked before this check, so a non-AdView ad is still counted even
			// though it is never pushed or timed.
			if (!(ad instanceof AdView)) {
				log("invalid AdView");
				return;
			}
			AdView adView = (AdView) ad;
			layout.handler.post(new AdPushTask(layout, adView));

			layout.startAdTimer();
			layout.scheduleNextRotate();
		}
	}

}
