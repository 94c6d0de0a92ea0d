/*
 * Mutable holder for one ad's link, image URL, HTML, drawable, type and frame flag.
 */
package info.selnorex.tools.ad.model;

import android.graphics.drawable.Drawable;

import info.selnorex.tools.ads.AdType;

// 本地静态广告数据
public final class AdContent {
	public String link = null;
	public String imageUrl = null;
	public String html = null;
	public Drawable drawable = null;
	public AdType adType;
	public boolean drawFrame = false;

}
