/*
 * Shows a screen with a button that opens the Flash Player store listing, with a banner inside the
 * layout and the same quit-popup pattern as the player. createQuitPopup builds the popup and sets
 * quitPopupReady, after which a Back release toggles the popup. onCreate posts message 0 to
 * InstallFlashHandler after two seconds. exitRequested, set when an ad is ready and cleared on
 * resume or exit, makes onStop post message 1.
 */
package com.renvalin.flash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdListener2;
import info.selnorex.tools.ads.AdPosition;
import info.selnorex.tools.ads.AdType;
import info.selnorex.tools.ads.AdUserData;

public class InstallFlashActivity extends Activity implements View.OnClickListener, AdListener2 {
	/**
	 * Lives inside adContainer in the layout rather than in its own window, so no window removal
	 * is needed on exit.
	 */
	AdLayout topBanner;
	AdLayout quitAd;
	LayoutInflater inflater;

	PopupWindow quitPopup;
	ProgressBar progressBar;
	Button exitButton;
	Button moreButton;

	private RelativeLayout rootLayout;
	private LinearLayout adContainer;
	private Button installButton;

	/**
	 * Set by onAdReady and cleared by onResume and the exit button; onStop posts message 1 only
	 * while it is true.
	 */
	boolean exitRequested = false;
	/**
	 * Replaced with the real densityDpi in onCreate and used to size the popup.
	 */
	int density = DisplayMetrics.DENSITY_HIGH;
	private String pendingText = "";
	/**
	 * Set by createQuitPopup; until then a Back release is consumed and nothing happens.
	 */
	boolean quitPopupReady = false;
	private boolean adLoaded = false;
	boolean bannerVisible = false;
	boolean adReady = false;
	boolean popupShowing = false;
	private String pendingMessage = "";

	private final Handler handler = new InstallFlashHandler(this);

	// builds the quit popup with its ad and buttons
	void createQuitPopup() {
		if (quitPopup == null)
			quitPopup = new PopupWindow(this);
		// The popup is 300x250 dp converted to pixels; for example, density 320 gives 600x500
		// pixels.
		quitPopup.setWidth((density * 300) / DisplayMetrics.DENSITY_MEDIUM);
		quitPopup.setHeight((density * 250) / DisplayMetrics.DENSITY_MEDIUM);
		quitPopup.setFocusable(false);
		quitPopup.setOutsideTouchable(true);
		quitPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.adborder));
		quitPopup.setOnDismissListener(new InstallFlashDismissListener(this));

		RelativeLayout adLayout = (RelativeLayout) inflater.inflate(R.layout.quit, null, false);
		LinearLayout advLayout = (LinearLayout) adLayout.findViewById(R.id.adv_view);
		advLayout.setMinimumWidth((density * 300) / DisplayMetrics.DENSITY_MEDIUM);
		advLayout.setMinimumHeight((density * 250) / DisplayMetrics.DENSITY_MEDIUM);
		progressBar = (ProgressBar) adLayout.findViewById(R.id.loading);
		exitButton = (Button) adLayout.findViewById(R.id.button_exit);
		exitButton.setOnClickListener(this);
		moreButton = (Button) adLayout.findViewById(R.id.button_more);
		moreButton.setOnClickListener(this);
		if (quitAd == null) {
			quitAd = new AdLayout(this, AdType.Rect, "Flash Game: quit adv", AdPosition.None);
		}
		// The ad's listener is replaced on every call, even when the ad itself is reused.
		quitAd.setListener(new InstallFlashAdListener(this));
		advLayout.addView(quitAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		quitPopup.setContentView(adLayout);
		// Setting this flag is what lets dispatchKeyEvent start toggling the popup.
		quitPopupReady = true;
	}

	final void showBanner() {
		topBanner.setVisibility(View.VISIBLE);
		bannerVisible = true;
	}

	final void hideBanner() {
		topBanner.setVisibility(View.GONE);
		bannerVisible = false;
	}

	final void internalDismissQuitPopup() {
		popupShowing = false;
	}

	/**
	 * Brings the banner back by showing it again and setting bannerVisible.
	 */
	final void restoreBanner() {
		showBanner();
	}

	void showMask() {
		Intent intent = new Intent(this, MaskActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK, so the mask starts as the root of a
		// fresh task that is kept out of recents.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public final void onAdReady() {
		exitRequested = true;
	}

	@Override
	public final void onAdPushed() {
		adLoaded = true;
		bannerVisible = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean handled = true;
		int keyCode = keyEvent.getKeyCode();

		if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
			if (quitPopupReady) {
				topBanner.setVisibility(View.GONE);
				bannerVisible = false;
				if (quitPopup != null) {
					if (quitPopup.isShowing()) {
						popupShowing = false;
						quitPopup.dismiss();
						quitPopup.setFocusable(false);
					}
					else {
						popupShowing = true;
						quitPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
						quitPopup.setFocusable(true);
						handler.sendEmptyMessageDelayed(2, 8000L);
					}
				}
			}
		}
		else {
			handled = super.dispatchKeyEvent(keyEvent);
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_install_flash:
			// Opens the store listing through a market URI; without an app that handles that
			// scheme, the tap does nothing.
			Uri uri = Uri.parse("market://details?id=com.adobe.flashplayer");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			try { startActivity(intent); }
			catch (ActivityNotFoundException e) {}
			break;
		case R.id.button_exit:
			if (quitPopup != null && quitPopup.isShowing()) quitPopup.dismiss();
			// Cleared before finish so that onStop does not post message 1 while the user is
			// leaving.
			exitRequested = false;
			finish();
			break;
		case R.id.button_more:
			String moreLink = "";
			// Same MoreLink handling as the player: only the market and http schemes open a link.
			try { moreLink = com.umeng.analytics.MobclickAgent.getConfigParams(this, "MoreLink"); }
			catch (Exception e) {}
			if (moreLink.length() > 0) {
				Uri uriMore = Uri.parse(moreLink);
				String scheme = String.valueOf(uriMore.getScheme());
				if (scheme.equals("market")) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(uriMore);
					startActivity(marketIntent);
				}
				else if (scheme.equals("local")) {
				}
				else if (scheme.equals("http")) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(uriMore);
					startActivity(marketIntent);
				}
				else if (scheme.equals("zzcs")) {
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.umeng.analytics.MobclickAgent.a();
		// Refreshes the online parameters that getConfigParams reads later, such as MoreLink here
		// and AdsShowTime in MaskActivity.
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.densityDpi;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		AdUserData.setKeywords("flash game start");
		AdUserData.setTestMode(true);

		// The ids looked up below must exist in the install_flash layout.
		setContentView(R.layout.install_flash);

		rootLayout = (RelativeLayout) findViewById(R.id.install_flash);
		adContainer = (LinearLayout) findViewById(R.id.adv_container);

		installButton = (Button) findViewById(R.id.button_install_flash);
		installButton.setOnClickListener(this);

		topBanner = new AdLayout(this, AdType.Banner, "topbanner", AdPosition.OuterRight);
		topBanner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		adContainer.addView(topBanner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Banner events go to InstallFlashBannerListener; this activity's own onAdReady is not
		// registered on the banner here.
		topBanner.setListener(new InstallFlashBannerListener(this));

		// Message 0 is posted two seconds after creation.
		handler.sendEmptyMessageDelayed(0, 2000L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FlashUtils.showSuggestNotification(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Reset on every resume, so only a fresh ad-ready signal arms message 1.
		exitRequested  = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Message 1 is posted without delay when an ad became ready during this visit.
		if (exitRequested)
			handler.sendEmptyMessage(1);
	}
}
