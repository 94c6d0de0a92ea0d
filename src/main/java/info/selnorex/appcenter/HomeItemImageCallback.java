/*
 * Shows an image that arrives after loading in the owning tile's icon view, fading it in from
 * transparent to opaque over 200 ms.
 */
package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;

final class HomeItemImageCallback implements ImageCallback {
	final HomeItemView owner;

	HomeItemImageCallback(HomeItemView homeitemview) {
		owner = homeitemview;
	}

	@Override
	public void onImageLoaded(Drawable d, String cachePath) {
		// A tile without an icon view skips the drawable and the animation.
		if (owner.iconView != null) {
			owner.iconView.setImageDrawable(d);
			AlphaAnimation a = new AlphaAnimation(0.0F, 1.0F);
			a.setDuration(200);
			a.initialize(10, 10, 10, 10);
			owner.iconView.startAnimation(a);
		}
	}
}
