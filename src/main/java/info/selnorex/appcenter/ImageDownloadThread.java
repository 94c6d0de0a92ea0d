package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Fetches one image into its cache file, replaces the cache entry and posts the drawable, which
 * may be null, to the handler.
 */
final class ImageDownloadThread extends Thread {

    /** The URL of the image. */
    final String url;

    /** Handler notified with the loaded drawable. */
    final Handler handler;

    /** The local path of the image file. */
    final String path;

    /**
     * Thread that downloads and persists an image and notifies a handler.
     * @param u URL to get image from
     * @param p Local path of the cached image file
     * @param h Notification handler
     */
    ImageDownloadThread(final String u, final String p, final Handler h) {
        super();
        this.url = u;
        this.path = p;
        this.handler = h;
    }


    /**
     * Download the image and persist it locally.
     */
    public final void run() {
        final Drawable drawable = ImageLoader.downloadBitmap(url, path);
        // This replaces the in-flight marker put by loadDrawable. A null drawable is cached as
        // well, so no new download starts for this path until clearCache runs.
        ImageLoader.cache.remove(path);
        ImageLoader.cache.put(path, new SoftReference(drawable));
        final Message message = handler.obtainMessage(0, drawable);
        this.handler.sendMessage(message);
    }
}
