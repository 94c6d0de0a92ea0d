/*
 * Receives an image loaded in the background along with the id it was requested under.
 */
package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	public void onImageLoaded(Drawable imageDrawable, String imageId);
}
