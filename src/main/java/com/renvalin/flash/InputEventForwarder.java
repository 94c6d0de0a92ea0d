/*
 * Passes overlay input to the player's WebView: key events after moving focus onto it so they land
 * there, and touch events straight to its touch handler.
 */
package com.renvalin.flash;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renvalin.flashinputs.InputListener;

final class InputEventForwarder implements InputListener {
	final FlashPlayerActivity activity;

	InputEventForwarder(FlashPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onKeyEvent(KeyEvent keyEvent) {
		activity.webView.requestFocus();
		activity.webView.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final void onMotionEvent(MotionEvent motionEvent) {
		activity.webView.onTouchEvent(motionEvent);
	}
}
