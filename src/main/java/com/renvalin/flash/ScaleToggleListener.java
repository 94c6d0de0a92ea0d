/*
 * Swaps the player between its scaled and normal pages when the overlay reports its toggle action,
 * moving to the UI thread first.
 */
package com.renvalin.flash;

import android.net.Uri;

import com.renvalin.flashinputs.KeyActionListener;

import java.io.File;

final class ScaleToggleListener implements KeyActionListener, Runnable {
	final FlashPlayerActivity activity;

	ScaleToggleListener(FlashPlayerActivity activity) {
		this.activity = activity;
	}

	// Called on the GL thread; the WebView is driven from the UI thread.
	@Override
	public final void onAction() {
		activity.runOnUiThread(this);
	}

	@Override
	public final void run() {
		// The flag flips even when the other page file is missing, in which case the current page
		// stays loaded.
		activity.scaledMode = !activity.scaledMode;
		File htmlFile = new File(RomPaths.getHtmlPath(activity.apkId, activity.scaledMode));
		if (htmlFile.exists())
			activity.webView.loadUrl(Uri.fromFile(htmlFile).toString());
	}
}
