package com.renvalin.flash;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renvalin.flashinputs.InputListener;

/**
 * Forwards overlay input to the player's WebView.
 */
final class InputEventForwarder implements InputListener {
	final FlashPlayerActivity activity;

	InputEventForwarder(FlashPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onKeyEvent(KeyEvent keyEvent) {
		FlashPlayerActivity fpa = activity;
		// Focus is requested first so the key event reaches the plugin content.
		fpa.webView.requestFocus();
		fpa.webView.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final void onMotionEvent(MotionEvent motionEvent) {
		FlashPlayerActivity fpa = activity;
		fpa.webView.onTouchEvent(motionEvent);
	}
}
