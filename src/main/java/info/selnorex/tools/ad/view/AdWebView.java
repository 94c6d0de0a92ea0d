/*
 * WebView for HTML ads: transparent over the ad's white background, JavaScript enabled, with no
 * scroll bars, and an AdWebViewClient that reports page finish and errors to the owning WebAdView.
 */
package info.selnorex.tools.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

public final class AdWebView extends WebView{
	
	private WebAdView owner;

	public AdWebView(Context context,WebAdView owner) {
		super(context);
		this.owner = owner;
		setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new AdWebViewClient(this.owner));
        setVerticalScrollBarEnabled( false );
        setHorizontalScrollBarEnabled( false );
        setWillNotCacheDrawing( false );
        setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
	}

}
