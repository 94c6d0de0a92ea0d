/*
 * Puts a loaded icon into the MoreGameItemAdapter row that still carries its tag and fades it in
 * over 200 ms.
 */
package info.weldadex;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;

import info.selnorex.appcenter.ImageCallback;
import info.selnorex.appcenter.RemoteImageView;

final class MoreGameIconCallback implements
		ImageCallback {
	final MoreGameItemAdapter adapter;

	MoreGameIconCallback(MoreGameItemAdapter moreGameItemAdapter) {

		adapter = moreGameItemAdapter;
	}

	@Override
	public final void onImageLoaded(Drawable drawable, String tag) {
		// The view is looked up by tag rather than held, so a row recycled to another position
		// (with a new tag) is skipped; if nothing matches, the drawable is dropped.
		RemoteImageView imageView = (RemoteImageView) adapter.activity.listView
				.findViewWithTag(tag);
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(200);
			animation.initialize(10, 10, 10, 10);
			imageView.startAnimation(animation);
		}

	}

}
