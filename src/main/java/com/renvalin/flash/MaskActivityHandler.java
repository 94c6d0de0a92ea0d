/*
 * Message handler for the mask screen: code 0 finishes the activity, and every other code only
 * reaches the base Handler.
 */
package com.renvalin.flash;

import android.os.Handler;
import android.os.Message;

final class MaskActivityHandler extends Handler {
	final MaskActivity activity;

	MaskActivityHandler(MaskActivity act) {
		activity = act;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.finish();
			break;
		}

		super.handleMessage(msg);
	}
}
