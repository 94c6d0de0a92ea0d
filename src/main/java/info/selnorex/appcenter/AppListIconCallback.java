/*
 * Image-load callback for AppListAdapter that finds the row icon by the tag given when the load
 * began, sets the drawable and fades it in over 200 ms.
 */
package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;

final class AppListIconCallback implements ImageCallback {

	AppListIconCallback(final AppListAdapter appListAdapter) {
		this.adapter=appListAdapter;
	}

	public final void onImageLoaded(Drawable iconDrawable, String tag) {
		RemoteImageView iv = (RemoteImageView) adapter.listView.findViewWithTag(tag);
		// Null when the row has since been rebound with a new tag, so the late image is dropped.
		if (iv != null) {
			iv.setImageDrawable(iconDrawable);

			android.view.animation.AlphaAnimation alphaanimation = new android.view.animation.AlphaAnimation(
					0.0F, 1.0F);
			alphaanimation.setDuration(200L);
			alphaanimation.initialize(10, 10, 10, 10);
			iv.startAnimation(alphaanimation);
		}
	}

	final AppListAdapter adapter;
}
