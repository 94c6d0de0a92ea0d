/*
 * Loads image drawables by local save path: a soft-reference cache is checked first, then the file
 * on disk, and otherwise a background thread downloads the URL to that path and later reports
 * through the callback. Decoded bitmaps are scaled by dpiBase relative to 240. The cache map is
 * shared with the download threads and keyed by save path.
 */
package info.selnorex.appcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import info.weldadex.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from local files or URLs, with a soft-reference cache.
 */
public final class ImageLoader {

	/** Shared by the UI thread and the download threads, so every access is synchronized. */
	static Map cache = Collections.synchronizedMap(new HashMap());

	/**
	 * Streams the URL into savePath, then decodes whatever file is there; returns null when no
	 * non-empty decodable file exists.
	 */
	public static Drawable downloadBitmap(final String imageUrl,
			final String savePath) {
		InputStream in = null;
		try {
			URL url = new URL(imageUrl);
			in = url.openStream();
			if (null == in) {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream outputStream = new FileOutputStream(new File(
					savePath));
			try {
				byte[] buffer = new byte[4096];
				int count = -1;
				while ((count = in.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, count);
				}
				outputStream.close();
			} catch (Exception e) {
				outputStream.close();
				// A partly written image is not kept as a cached one.
				new File(savePath).delete();
			}
			in.close();
		} catch (Exception e) {

		}
		File file = new File(savePath);
		if (file.exists() && file.length() > 0) {
			Bitmap bmpImg = BitmapFactory.decodeFile(savePath);
			if (bmpImg == null) {
				return null;
			}
			if (AppConfig.dpiBase == 240.0f) {
				return new BitmapDrawable(bmpImg);
			} else {
				// Scales to the device density against a 240 base, e.g. dpiBase 160 gives about
				// 0.667, so a 90-pixel-wide image becomes 60.
				float zoomSize = AppConfig.dpiBase / 240.0f;
				int width = (int) (bmpImg.getWidth() * zoomSize);
				int height = (int) (bmpImg.getHeight() * zoomSize);
				Bitmap newImg = Bitmap.createScaledBitmap(bmpImg, width,
						height, false);
				// The unscaled source is recycled since only the scaled copy is returned.
				bmpImg.recycle();
				return new BitmapDrawable(newImg);
			}
		} else {
			return null;
		}

	}

	/**
	 * Returns the drawable at once when cached or readable from disk; otherwise returns null and,
	 * once per path until clearCache, starts a download whose result goes to callback with
	 * imageId.
	 */
	public static Drawable loadDrawable(final String savePath,
			final String imageUrl, final String imageId,
			final ImageCallback callback) {
		Drawable drawable = null;
		if (cache.containsKey(savePath)) {
			SoftReference softReference = (SoftReference) cache.get(savePath);
			drawable = (Drawable) softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		File file = new File(savePath);
		if (file.exists() && file.length() > 0) {
			Bitmap bmpImg = BitmapFactory.decodeFile(savePath);
			if (bmpImg != null) {
				if (AppConfig.dpiBase == 240.0f) {
					drawable = new BitmapDrawable(bmpImg);
					cache.put(savePath, new SoftReference(drawable));
					return drawable;
				} else {
					float zoomSize = AppConfig.dpiBase / 240.0f;
					int width = (int) (bmpImg.getWidth() * zoomSize);
					int height = (int) (bmpImg.getHeight() * zoomSize);
					Bitmap newImg = Bitmap.createScaledBitmap(bmpImg, width,
							height, false);
					bmpImg.recycle();
					drawable = new BitmapDrawable(newImg);
					cache.put(savePath, new SoftReference(drawable));
					return drawable;
				}
			}
		}
		// No usable local file: download it in the background once.
		final Handler handler = new CallbackHandler(callback, imageId);
		// An empty URL means there is nothing to fetch, so only null is returned.
		if (imageUrl.length() > 0) {
			SoftReference softReference = (SoftReference) cache
					.get(savePath);
			if (softReference == null) {
				// A placeholder holding null marks the download as started, so later calls see a
				// non-null reference and do not start another thread.
				cache.put(savePath, new SoftReference(null));
				new ImageDownloadThread(imageUrl, savePath, handler).start();
			}
		}
		return null;
	}

	public static void clearCache() {
		cache.clear();
	}

}
