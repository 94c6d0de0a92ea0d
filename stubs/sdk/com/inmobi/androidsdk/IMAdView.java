/*
 * Stand-in for the InMobi 3.x SDK: a banner view whose request always fails (no fill),
 * reported to the listener on the main thread.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMAdView extends FrameLayout {
	public static final int INMOBI_AD_UNIT_320X50 = 15;
	public static final int INMOBI_AD_UNIT_300X250 = 10;

	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
