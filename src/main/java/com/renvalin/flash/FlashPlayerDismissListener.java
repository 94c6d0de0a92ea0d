/*
 * When the quit popup is dismissed and the exit flag is not set, drops the popup's focus, lets the
 * activity tear the popup down and brings the banner back.
 */
package com.renvalin.flash;

import android.widget.PopupWindow;

final class FlashPlayerDismissListener implements PopupWindow.OnDismissListener {
	final FlashPlayerActivity activity;

	FlashPlayerDismissListener(FlashPlayerActivity act) {
		activity = act;
	}

	@Override
	public final void onDismiss() {
		if (!activity.exitClicked) {
			activity.quitPopup.setFocusable(false);
			activity.internalDismissQuitPopup();
			activity.showBanner();
		}
	}
}
