/*
 * Plays a game page in a WebView loaded from the game's ROM folder, framed by ads and an optional
 * on-screen input overlay. onCreate reads config.xml to decide whether inputs exist and which page
 * to load, then attaches the banner and the input overlay as separate windows through the
 * application WindowManager. Five seconds later PlayerHandler builds the quit popup, and from then
 * on a Back release toggles it. The helper classes read and write this activity's package fields
 * directly, and the static InputAssets.inputsEnabled decides whether inputView exists at all.
 * quitRequested, set when an ad is ready, makes onStop launch the mask screen.
 */
package com.renvalin.flash;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.com.com.sns.gdp.superbomberman4.R;
import com.renvalin.flashinputs.FlashInputView;
import com.renvalin.flashinputs.InputAssets;
import com.renvalin.flashinputs.KeyCodeTable;

import info.weldadex.AppConfig;
import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdListener2;
import info.selnorex.tools.ads.AdPosition;
import info.selnorex.tools.ads.AdType;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FlashPlayerActivity extends ActivityGroup implements View.OnClickListener, AdListener2 {
	/**
	 * Shared with InputEventForwarder, ScaleToggleListener and PlayerHandler message 3, which all
	 * drive this view directly.
	 */
	WebView webView;
	/**
	 * Created only when InputAssets.inputsEnabled is true, so every use below is guarded by that
	 * flag.
	 */
	private FlashInputView inputView;

	/**
	 * Taken from the "apkid" extra; it selects the ROM folder for both config.xml and the HTML
	 * page.
	 */
	String apkId;

	private AdLayout topBanner;
	AdLayout quitAd;
	LayoutInflater inflater;

	/**
	 * Stays null until PlayerHandler message 0 builds it.
	 */
	PopupWindow quitPopup;
	ProgressBar progressBar;
	Button exitButton;
	Button moreButton;

	/**
	 * True while inputView is attached to windowManager, so it is removed at most once.
	 */
	private boolean inputAdded;
	private FrameLayout rootLayout;
	private WindowManager windowManager;

	/**
	 * True while topBanner is attached; the exit button and onDestroy both check it, so removeView
	 * runs only once.
	 */
	private boolean bannerAttached;
	private WindowManager.LayoutParams bannerLayoutParams;
	private WindowManager.LayoutParams inputLayoutParams;

	/**
	 * Set by onAdReady and cleared by onResume and the exit button; if it is still true at onStop,
	 * the mask screen is launched.
	 */
	boolean quitRequested = false;
	boolean exitClicked = false;;
	/**
	 * Replaced with the real densityDpi in onCreate; PlayerHandler sizes the popup from it.
	 */
	int density = DisplayMetrics.DENSITY_HIGH;
	private String statusText = "";
	/**
	 * Set by PlayerHandler message 0; until then a Back release is consumed and does nothing.
	 */
	boolean quitPopupReady = false;
	private boolean adLoaded = false;
	private boolean bannerVisible = false;
	/**
	 * PlayerHandler message 2 reveals the exit button only while this is false.
	 */
	boolean adReady = false;
	boolean popupShowing = false;
	private String pendingMessage = "";

	/**
	 * Message 0 builds the popup, 1 starts MaskActivity, 2 reveals the exit button, and 3 cancels
	 * the WebView's touch.
	 */
	private final Handler handler = new PlayerHandler(this);

	/**
	 * Chooses flash_scaled.html when true and flash_normal.html when false; ScaleToggleListener
	 * flips it at runtime.
	 */
	boolean scaledMode = true;

	// calls a no-argument WebView method by reflection, skipping it when it is missing
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds public methods, inherited ones included; any failure to look the
				// method up or to invoke it is swallowed, so the call is simply skipped.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
				e.toString();
			} catch (IllegalAccessException e) {
				e.toString();
			} catch (InvocationTargetException e) {
				e.toString();
			}
		}
	}

	final void showBanner() {
		topBanner.setVisibility(View.VISIBLE);
		bannerVisible = true;
	}

	final void hideBanner() {
		topBanner.setVisibility(View.GONE);
		bannerVisible = false;
	}

	// what the Back path does when it closes the popup: the on-screen inputs come back
	final void internalDismissQuitPopup() {
		popupShowing = false;
		if (InputAssets.inputsEnabled)
			inputView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAdReady() {
		quitRequested = true;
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
				hideBanner();
				if (quitPopup != null) {
					if (quitPopup.isShowing()) {
						if (InputAssets.inputsEnabled)
							inputView.setVisibility(View.VISIBLE);
						popupShowing = false;
						quitPopup.dismiss();
						quitPopup.setFocusable(false);
					}
					else {
						if (InputAssets.inputsEnabled)
							inputView.setVisibility(View.GONE);
						popupShowing = true;
						quitPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
						quitPopup.setFocusable(true);
						// Posted with zero delay, so it runs after this event returns; the
						// installer screen waits eight seconds instead.
						handler.sendEmptyMessageDelayed(2, 0L);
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
		// Serves the exit and more buttons that PlayerHandler message 0 wires to this activity.
		switch (v.getId()) {
		case R.id.button_exit:
			if (quitPopup != null && quitPopup.isShowing())
				quitPopup.dismiss();
			// Cleared before finish so that onStop does not launch the mask screen while the user
			// is leaving.
			quitRequested = false;
			if (bannerAttached) {
				// The banner is its own window added through the application WindowManager, so
				// finishing the activity does not take it down by itself; clearing the flag stops
				// onDestroy from removing it again.
				windowManager.removeView(topBanner);
				bannerAttached = false;
			}
			exitClicked = true;
			finish();
			break;
		case R.id.button_more:
			String moreLink = "";
			// Reads the online MoreLink parameter; if the call throws, the link stays empty and
			// the button does nothing.
			try { moreLink = com.umeng.analytics.MobclickAgent.getConfigParams(this, "MoreLink"); }
			catch (Exception e) {}
			if (moreLink.length() > 0) {
				Uri uri = Uri.parse(moreLink);
				// A link without a scheme gives "null" here, which matches none of the schemes
				// below.
				String scheme = String.valueOf(uri.getScheme());
				// Only the market and http schemes open a link; for example, an https link matches
				// no branch and is ignored.
				if (scheme.equals("market")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
				else if (scheme.equals("local")) {
				}
				else if (scheme.equals("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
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
		apkId = getIntent().getExtras().getString("apkid");
		// Starts as true but is overwritten on both the success path and the failure path below.
		boolean useScaledPage = true;
		// inputsEnabled is set below only if the config has FlashDpad or FlashKeys.
		InputAssets.inputsEnabled = false;

		// The full screen size becomes the overlay size, and densityDpi is kept for sizing the
		// popup.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		InputAssets.overlayWidth = dm.widthPixels;
		InputAssets.overlayHeight = dm.heightPixels;
		density = dm.densityDpi;

		// parse the config file
		try {
			getAssets();
			// config.xml is appended directly to the ROM directory string, with no separator added
			// here.
			String romPath = AppConfig.getRomDir(apkId);
			String configPath = romPath + "config.xml";
			FileInputStream fis = new FileInputStream(configPath);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(fis, "UTF-8");
			// Only START_TAG events for FlashDpad and FlashKeys matter, and each reads only its
			// first attribute.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (tagName.equals("FlashDpad")) {
						// the dpad is defined here
						InputAssets.inputsEnabled = true;
						// A non-numeric value throws and falls into the catch below, which turns
						// the inputs off again.
						KeyCodeTable.dpadType = Integer.parseInt(parser.getAttributeValue(0));
					} else if (tagName.equals("FlashKeys")) {
						// key codes are defined here
						InputAssets.inputsEnabled = true;
						String keyCodesText = parser.getAttributeValue(0);

						String delims = "\\|";
						// The value is split on literal pipes. For example,
						// "21|22|19|20|54|52|31|62" fills slots 1–4 and 11–14 with the same values
						// as the defaults (DPAD left, right, up, down, then Z, X, C, SPACE). With
						// fewer than eight parts an index exception is thrown and caught below.
						final String[] keyCodeTexts = keyCodesText.split(delims);
						final int keycodes[] = { 0, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, 0, 0, 0, 0, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_SPACE, 0, 0, 0, 1018, 0, 0, 0, 1022 };
						keycodes[1] = Integer.parseInt(keyCodeTexts[0]);
						keycodes[2] = Integer.parseInt(keyCodeTexts[1]);
						keycodes[3] = Integer.parseInt(keyCodeTexts[2]);
						keycodes[4] = Integer.parseInt(keyCodeTexts[3]);
						keycodes[11] = Integer.parseInt(keyCodeTexts[4]);
						keycodes[12] = Integer.parseInt(keyCodeTexts[5]);
						keycodes[13] = Integer.parseInt(keyCodeTexts[6]);
						keycodes[14] = Integer.parseInt(keyCodeTexts[7]);
						KeyCodeTable.setKeyCodes(keycodes);
					}
					break;
				}
				}
			fis.close();
			// small screens and games without on-screen inputs use the normal page
			if (InputAssets.overlayHeight == 480 || InputAssets.overlayHeight == 320 || InputAssets.overlayHeight == 240 || !InputAssets.inputsEnabled)
				useScaledPage = false;
			else
				useScaledPage = true;
		} catch (Exception e) {
			// A missing or broken config counts as a game without on-screen inputs.
			InputAssets.inputsEnabled = false;
			useScaledPage = false;
		}

		// Any later page swap starts from this value.
		scaledMode = useScaledPage;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		rootLayout = new FrameLayout(this);
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		webView = new FlashWebView(this);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Plugins have to be on for the page's Flash content to run; before Froyo the boolean
		// setter is the only one available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginsEnabled(true);
		}
		else {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport and zoom are off, so the page is laid out at the screen's own width and
		// cannot be zoomed.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new FlashPlayerWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		// If the chosen page file is missing, nothing is loaded and the view stays black.
		String flashHtmlPath = RomPaths.getHtmlPath(apkId, scaledMode);
		File htmlFile = new File(flashHtmlPath);
		if (htmlFile.exists())
			webView.loadUrl(Uri.fromFile(htmlFile).toString());

		rootLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The banner is added as a system-alert window above the player. It is not focusable, so
		// keys still reach this activity, and it is locked to landscape.
		topBanner = new AdLayout(this, AdType.Banner, "flash game topbanner", AdPosition.OuterRight);
		topBanner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		bannerLayoutParams = new WindowManager.LayoutParams();
		bannerLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		bannerLayoutParams.format = PixelFormat.TRANSPARENT;
		bannerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		bannerLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		bannerLayoutParams.x = 0;
		bannerLayoutParams.y = 0;
		bannerLayoutParams.width =
			WindowManager.LayoutParams.WRAP_CONTENT;
		bannerLayoutParams.height =
			WindowManager.LayoutParams.WRAP_CONTENT;
		windowManager.addView(topBanner, bannerLayoutParams);
		bannerAttached = true;
		topBanner.setListener(this);
		topBanner.bringToFront();

		// The overlay is a full-screen, non-focusable phone-type window. InputEventForwarder
		// passes its key and touch events to the WebView, and ScaleToggleListener swaps the page
		// when the overlay's toggle action fires.
		if (InputAssets.inputsEnabled) {
			inputView = new FlashInputView(this, null);
			inputView.setListener(new InputEventForwarder(this));
			inputView.getInputs().setListener(new ScaleToggleListener(this));

			inputLayoutParams = new WindowManager.LayoutParams();
			inputLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			inputLayoutParams.format = PixelFormat.TRANSPARENT;
			inputLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			inputLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			inputLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			inputLayoutParams.x = 0;
			inputLayoutParams.y = 0;
			inputLayoutParams.width =
				WindowManager.LayoutParams.MATCH_PARENT;
			inputLayoutParams.height =
				WindowManager.LayoutParams.MATCH_PARENT;
			windowManager.addView(inputView, inputLayoutParams);
			inputAdded = true;
		}

		// The quit popup is built five seconds after creation; until then Back does nothing.
		handler.sendEmptyMessageDelayed(0, 5000L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FlashUtils.showSuggestNotification(this);

		// Plugins are switched off before the WebView is cleared and destroyed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginsEnabled(false);
		}
		else {
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
		}

		webView.clearView();
		webView.destroy();

		// Only windows that are still attached are removed, because the exit button may already
		// have removed the banner.
		if (bannerAttached) {
			windowManager.removeView(topBanner);
			bannerAttached = false;
		}

		// inputView exists only when inputsEnabled was set in onCreate, so this double check guards
		// removal.
		if (InputAssets.inputsEnabled) {
			if (inputAdded) {
				windowManager.removeView(inputView);
				inputAdded = false;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		webView.pauseTimers();
		invokeWebViewMethod("onPause");
		hideBanner();
		if (InputAssets.inputsEnabled) {
			inputView.onPause();
			inputView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Reset on every resume, so only an ad that becomes ready after this point arms the mask
		// launch.
		quitRequested = false;
		showBanner();
		webView.resumeTimers();
		invokeWebViewMethod("onResume");
		if (InputAssets.inputsEnabled) {
			inputView.setVisibility(View.VISIBLE);
			inputView.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Message 1 starts MaskActivity in a new, cleared task.
		if (quitRequested)
			handler.sendEmptyMessage(1);
		if (InputAssets.inputsEnabled) {
		} else {
		}
	}
}
