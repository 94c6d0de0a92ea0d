/*
 * Runs FlashPlayerActivity's deferred UI steps, reading and writing the activity's package fields
 * directly. The activity posts message 0 five seconds after onCreate to build the quit popup,
 * message 1 from onStop to start the mask screen, and message 2 when Back shows the popup. Message
 * 2 reveals the exit button if no ad is ready. Message 3 sends a cancel touch to the WebView.
 * Message 0 must run before Back can do anything, because it sets quitPopupReady.
 */
package com.renvalin.flash;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdPosition;
import info.selnorex.tools.ads.AdType;

final class PlayerHandler extends Handler {
	final FlashPlayerActivity activity;

	PlayerHandler(FlashPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:	// create popup
			if (activity.quitPopup == null)
				activity.quitPopup = new PopupWindow(activity);
			// The popup is 300x250 dp converted to pixels; for example, density 240 gives 450x375
			// pixels.
			activity.quitPopup.setWidth((activity.density * 300) /DisplayMetrics.DENSITY_MEDIUM);
			activity.quitPopup.setHeight((activity.density * 250 /DisplayMetrics.DENSITY_MEDIUM));
			activity.quitPopup.setFocusable(false);
			activity.quitPopup.setOutsideTouchable(true);
			activity.quitPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.adborder));
			activity.quitPopup.setOnDismissListener(new FlashPlayerDismissListener(activity));

			RelativeLayout adLayout = (RelativeLayout) activity.inflater.inflate(R.layout.quit, null, false);
			LinearLayout advLayout = (LinearLayout) adLayout.findViewById(R.id.adv_view);
			advLayout.setMinimumWidth(((activity.density * 300) /DisplayMetrics.DENSITY_MEDIUM));
			advLayout.setMinimumHeight(((activity.density * 250) /DisplayMetrics.DENSITY_MEDIUM));
			activity.progressBar = (ProgressBar) adLayout.findViewById(R.id.loading);
			activity.exitButton = (Button) adLayout.findViewById(R.id.button_exit);
			// Both buttons route their clicks to the activity's onClick.
			activity.exitButton.setOnClickListener(activity);
			activity.moreButton = (Button) adLayout.findViewById(R.id.button_more);
			activity.moreButton.setOnClickListener(activity);
			// An existing ad is reused, but it is added to the newly inflated layout each time.
			if (activity.quitAd == null) {
				activity.quitAd = new AdLayout(activity, AdType.Rect, "Flash game: quit adv", AdPosition.None);
			}
			activity.quitAd.setListener(new FlashPlayerAdListener(activity));
			advLayout.addView(activity.quitAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			activity.quitPopup.setContentView(adLayout);
			// Setting this flag is what makes Back start toggling the popup.
			activity.quitPopupReady = true;
			break;
		case 1: {	// show mask screen
			Intent intent = new Intent(activity, MaskActivity.class);
			// CLEAR_TASK needs NEW_TASK, so the mask becomes the root of a fresh task that is kept
			// out of recents.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			break;
		}
		case 2: {
			// Without a ready ad, the loading spinner is hidden and the exit button is shown so
			// the user can still leave.
			if (!activity.adReady) {
				if (activity.progressBar != null) {
					if (activity.progressBar.getVisibility() != View.GONE)
						activity.progressBar.setVisibility(View.GONE);
				}

				if (activity.exitButton != null) {
					if (activity.exitButton.getVisibility() != View.VISIBLE) {
						activity.exitButton.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
		case 3:
			// An ACTION_CANCEL event at 0,0 with zero times makes the WebView drop any gesture in
			// progress.
			MotionEvent event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
			activity.webView.onTouchEvent(event);
			break;
		}

		super.handleMessage(msg);
	}
}
