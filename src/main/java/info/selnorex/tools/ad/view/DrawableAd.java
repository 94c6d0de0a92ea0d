/*
 * Image ad that shows a given drawable, opens its link on click and reports loaded once built.
 */
package info.selnorex.tools.ad.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public final class DrawableAd extends ImageAdView{
	
	public DrawableAd(Activity context, Drawable d,String url,boolean border) {
		super(context, d,border);
		setUrl(url);
		postLoaded();
	}
}
