/*
 * Passes ad callbacks into the player activity's fields and banner methods. A pushed ad hides the
 * banner, swaps the spinner for the exit button and sets adReady, and a ready ad shows the banner.
 */
package com.renvalin.flash;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import info.selnorex.tools.ads.AdListener2;

final class FlashPlayerAdListener implements AdListener2 {
	final FlashPlayerActivity activity;

	FlashPlayerAdListener(FlashPlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onAdPushed() {
		activity.hideBanner();

		if (activity.progressBar != null && activity.progressBar.getVisibility() != View.GONE)
			activity.progressBar.setVisibility(View.GONE);

		if (activity.exitButton != null && activity.exitButton.getVisibility() != View.VISIBLE)
			activity.exitButton.setVisibility(View.VISIBLE);
		// Message 2 leaves the buttons alone once an ad has arrived.
		activity.adReady = true;

		// If the config lookup throws, moreOpen keeps "off" and the more button ends up invisible.
		String moreOpen = "off";
		try {
			moreOpen = MobclickAgent.getConfigParams(activity, "OpenMoreLink");
		} catch (Exception e) {
		}

		if (moreOpen.length() != 0) {
			// The more button shows only for a non-empty value other than "off", and only when
			// none of the center packages is installed.
			if (!moreOpen.equals("off") && !FlashUtils.isCenterAppInstalled(activity)) {
				activity.moreButton.setVisibility(View.VISIBLE);
			} else {
				activity.moreButton.setVisibility(View.INVISIBLE);
			}
		} else {
			activity.moreButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onAdReady() {
		activity.showBanner();
	}
}
