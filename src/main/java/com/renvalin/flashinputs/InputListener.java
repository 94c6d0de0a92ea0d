/*
 * Callback contract for FlashInputView: button key events, and touches that no button claimed.
 */
package com.renvalin.flashinputs;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputListener {
	public void onKeyEvent(KeyEvent keyEvent);
	public void onMotionEvent(MotionEvent motionEvent);
}
