/*
 * Passes ad callbacks into the install activity's fields. A pushed ad swaps the spinner for the
 * exit button and sets adReady, which makes InstallFlashHandler's message 2 leave those views
 * alone, and it decides the more button from config. A ready ad shows the banner.
 */
package com.renvalin.flash;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import info.selnorex.tools.ads.AdListener2;

final class InstallFlashAdListener implements AdListener2 {
	final InstallFlashActivity activity;

	InstallFlashAdListener(InstallFlashActivity act) {
		activity = act;
	}

	@Override
	public final void onAdPushed() {
		// Same flow as the player listener: the top banner is hidden.
		activity.hideBanner();

		if (activity.progressBar != null && activity.progressBar.getVisibility() != View.GONE)
			activity.progressBar.setVisibility(View.GONE);

		if (activity.exitButton != null && activity.exitButton.getVisibility() != View.VISIBLE)
			activity.exitButton.setVisibility(View.VISIBLE);
		activity.adReady = true;

		String moreOpen = "off";
		try {
			moreOpen = MobclickAgent.getConfigParams(activity, "OpenMoreLink");
		} catch (Exception e) {
		}

		// An empty value, "off", or an installed center app each leave the more button invisible.
		if (moreOpen.length() != 0) {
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
