package info.weldadex;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;

import info.selnorex.appcenter.ImageCallback;
import info.selnorex.appcenter.RemoteImageView;

/**
 * Receives loaded icons from the image loader and finds the matching row in the activity's
 * recommend list by the tag GameEntryAdapter set.
 */
final class SuggestIconCallback implements ImageCallback {

  final GameEntryAdapter adapter;
  SuggestIconCallback(final GameEntryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onImageLoaded(Drawable drawable, String tag) {
      RemoteImageView iconView = ((RemoteImageView) adapter.activity.recommendList.findViewWithTag(tag));

      // Null means no view in the list carries the tag anymore, for example after the row was
      // reused for another position, so the icon is dropped. Otherwise it fades in over 200 ms.
      if (iconView != null) {
        iconView.setImageDrawable(drawable);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(200);
        anim.initialize(10, 10, 10, 10);
        iconView.startAnimation(anim);
      }

  }
};
