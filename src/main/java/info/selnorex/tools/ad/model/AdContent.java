package info.selnorex.tools.ad.model;

import android.graphics.drawable.Drawable;

import info.selnorex.tools.ads.AdType;

// 本地静态广告数据
public final class AdContent {
	/**
	 * Every field starts empty and disabled until the caller fills it in.
	 */
	public String name = null;
	public String key = null;
	public String description = null;
	public Drawable icon = null;
	public AdType type;
	public boolean enabled = false;

}
