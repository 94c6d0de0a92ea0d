package info.selnorex.tools.config;

import java.lang.ref.WeakReference;

/**
 * The ref only decides whether the entry is alive; the callback itself is held strongly.
 */
final class CallbackEntry {
    DataCallback callback;

    Object cookie;

    WeakReference ref;

    CallbackEntry(Object reference, DataCallback callback, Object cookie) {
        this.ref = new WeakReference(reference);
        this.callback = callback;
        this.cookie = cookie;
    }
}
