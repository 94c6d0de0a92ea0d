/*
 * Unlike the player's dismiss listener, cleans up on every quit-popup dismissal: it drops the
 * popup's focus, tears the popup down, makes the top banner visible and restores it.
 */
package com.renvalin.flash;

import android.view.View;
import android.widget.PopupWindow;

final class InstallFlashDismissListener implements PopupWindow.OnDismissListener {
	final InstallFlashActivity activity;

	InstallFlashDismissListener(InstallFlashActivity act) {
		activity = act;
	}

	@Override
	public final void onDismiss() {
		activity.quitPopup.setFocusable(false);
		activity.internalDismissQuitPopup();
		activity.topBanner.setVisibility(View.VISIBLE);
		activity.restoreBanner();
	}
}
