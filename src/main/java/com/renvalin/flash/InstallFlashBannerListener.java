/*
 * Banner-only ad callback: it ignores a pushed ad, and a ready ad makes the install activity show
 * its banner.
 */
package com.renvalin.flash;

import info.selnorex.tools.ads.AdListener2;

final class InstallFlashBannerListener implements AdListener2 {
	final InstallFlashActivity activity;

	InstallFlashBannerListener(InstallFlashActivity act) {
		activity = act;
	}

	@Override
	public final void onAdPushed() {
	}

	@Override
	public final void onAdReady() {
		activity.showBanner();
	}
}
