package info.selnorex.tools.ad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Turns page events into show and hide calls on the owner, and sends link clicks to an external
 * viewer.
 */
public final class AdWebViewClient extends WebViewClient {

	private WebAdView owner;
	/** Set by a load error, so the finish that follows it does not show the failed page. */
	private boolean failed;

	public AdWebViewClient(WebAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A finished page, including one after a redirect, shows the ad unless its load failed.
		if (!failed)
			owner.show();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		failed = true;
		owner.hide();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context context = view.getContext();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
