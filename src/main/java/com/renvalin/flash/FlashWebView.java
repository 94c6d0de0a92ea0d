package com.renvalin.flash;

import android.content.Context;
import android.webkit.WebView;

/**
 * The player's WebView, which shows the game's flash page.
 */
public class FlashWebView extends WebView {
	public FlashWebView(Context context) {
		super(context);
	}
}
