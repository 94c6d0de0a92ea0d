/*
 * Delivers key events from KeyEventSender on the handler's looper thread: a message with what 2
 * carries a KeyEvent, which goes to the view's listener.
 */
package com.renvalin.flashinputs;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

final class FlashInputHandler extends Handler {	
	
	final FlashInputView view;

	FlashInputHandler(FlashInputView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage (Message msg) {
		
		switch (msg.what) {			
				case 2:		
					KeyEvent e = (KeyEvent)msg.obj;
					view.listener.onKeyEvent(e);
					break;
		}
		
		super.handleMessage(msg);
		
	}
		
	
}
