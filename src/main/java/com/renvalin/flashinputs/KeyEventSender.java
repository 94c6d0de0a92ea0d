/*
 * Background thread that repeats held keys: while the view's running flag is set, it posts an
 * ACTION_DOWN message with what 2 through keyHandler for each code in pendingKeys, then sleeps 60
 * ms.
 */
package com.renvalin.flashinputs;

import android.os.Message;
import android.view.KeyEvent;

final class KeyEventSender extends Thread {

	final FlashInputView view;

	KeyEventSender(FlashInputView view) {
		this.view = view;
	}

	@Override
	public final void run() {

		while (view.running) {
			
			// Holding the list's lock keeps onTouchEvent's edits out during iteration. The lock is
			// also held through the 60 ms gaps between keys, so with three keys held, one pass
			// holds it for about 180 ms.
			synchronized(view.pendingKeys) {
				int activeKeyCount = view.pendingKeys.size();

				if (activeKeyCount > 0) {					
					
					for (Integer key : view.pendingKeys) {																
	
						int keyCode = key.intValue();											
						
						KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
						Message downMsg = Message.obtain();
						downMsg.what = 2;
						downMsg.obj = keyDown;
						
						view.keyHandler.sendMessage(downMsg);
						
						if (activeKeyCount > 1) {
							try {
								Thread.sleep(60);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
							
					}
					
				}
	
			}
			
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
	}
	
}
