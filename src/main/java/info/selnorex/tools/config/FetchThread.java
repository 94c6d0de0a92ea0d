package info.selnorex.tools.config;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * forceRefresh is always false, so a fetch within a minute of the last one uses stored data.
 */
final class FetchThread extends Thread {
    private Context context;

    private boolean forceRefresh;

    FetchThread(Context context) {
        this.context = context;
        this.forceRefresh = false;
    }

    @Override
    public final void run() {
        if (ConfigLoader.fetchInProgress.compareAndSet(false, true)) {
            synchronized (ConfigLoader.lock) {
                try {
                    String baseURL = ConfigLoader.getConfigUrl(context);
                    JSONObject object = ConfigLoader.fetchConfig(context, baseURL, this.forceRefresh);

                    if (object != null) {
                        if (ConfigLoader.debugEnabled) {
                            String json = object.toString(2);
                        }

                        // Listeners are called while the lock is held, so a slow callback delays
                        // the next fetch.
                        ConfigLoader.cachedConfig = object;

                        ArrayList<Object> removeList = new ArrayList<Object>();

                        for (Object o : ConfigLoader.listeners) {
                            CallbackEntry entry = (CallbackEntry) o;

                            if (entry.ref.get() != null) {
                                if (ConfigLoader.debugEnabled) {
                                    String msg1 = "Call onReceiveData " + entry.callback;
                                    String msg2 = "cookie=" + entry.cookie;
                                    String msg3 = "Reference=" + entry.ref.get();
                                }

                                // A failing listener does not keep the others from the config.
                                try { entry.callback.onConfigReceived(object); }
                                catch (Exception e) {}
                            } else {
                                removeList.add(entry);
                            }
                        }

                        for (Object o : removeList) {
                            ConfigLoader.listeners.remove(o);
                        }
                    }
                } catch (Exception e) {
                }

            }

            // Clear the in-progress flag.
            ConfigLoader.fetchInProgress.set(false);
        }
    }
}
