/*
 * Web view client whose page callbacks only defer to the base class. shouldOverrideUrlLoading
 * returns true, so the WebView never loads a link the page navigates to.
 */
package com.renvalin.flash;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FlashPlayerWebViewClient extends WebViewClient {
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}
}
