package info.selnorex.tools.config;

import org.json.JSONObject;

/**
 * Called on the FetchThread, not the main thread.
 */
public interface DataCallback {
    /**
     * @param jsonObject the loaded config
     */
    public void onConfigReceived(JSONObject jsonObject);
}
