/*
 * Shows a full-screen mask that consumes every key event, Back included, and posts message 0 to
 * its handler after a delay taken from the AdsShowTime online parameter, 2000 ms by default.
 */
package com.renvalin.flash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.com.com.sns.gdp.superbomberman4.R;

public class MaskActivity extends Activity {
	private int displayDelay = 2000;
	private Handler handler = new MaskActivityHandler(this);

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mask);

		// A missing or non-numeric value throws here and leaves the 2000 ms default.
		try { displayDelay = Integer.parseInt(com.umeng.analytics.MobclickAgent.getConfigParams(this, "AdsShowTime")); }
		catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The delayed message is posted again on every resume.
		handler.sendEmptyMessageDelayed(0, displayDelay);
	}
}
