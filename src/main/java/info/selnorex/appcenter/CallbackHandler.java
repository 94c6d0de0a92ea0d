package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Must be created on the thread that should receive the callback, because the Handler is bound to
 * that thread's Looper.
 */
final class CallbackHandler extends Handler {

    /** A callback for the ImageLoader class. */
	final ImageCallback callback;

	/** The id of the image. */
    final String key;

    /**
     * Constructor.
     * @param c The callback to notify.
     * @param k The key of the image.
     */
    CallbackHandler(final ImageCallback c, final String k) {
        super();
        this.callback = c;
        this.key = k;
    }


    /**
     * {@inheritDoc}
     * @param message The message to handle.
     */
    @Override
    public void handleMessage(final Message message) {
        // message.obj is null when loading failed. The key tells the callback which image this is.
        this.callback.onImageLoaded((Drawable) message.obj, this.key);
    }
}
