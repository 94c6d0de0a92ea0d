package com.renvalin.flash;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class InstallFlashHandler extends Handler {
	final InstallFlashActivity activity;

	InstallFlashHandler(InstallFlashActivity act) {
		activity = act;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 0 builds the quit popup, 1 opens the mask screen, 2 swaps the spinner for the exit button
		// unless the quit ad has arrived; other codes do nothing.
		switch (msg.what) {
		case 0:
			activity.createQuitPopup();
			break;
		case 1:
			activity.showMask();
			break;
		case 2:
			if (!activity.adReady) {
				if (activity.progressBar != null && activity.progressBar.getVisibility() != View.GONE)
					activity.progressBar.setVisibility(View.GONE);

				if (activity.exitButton != null && activity.exitButton.getVisibility() != View.VISIBLE)
					activity.exitButton.setVisibility(View.VISIBLE);
			}
			break;
		}

		super.handleMessage(msg);
	}
}
