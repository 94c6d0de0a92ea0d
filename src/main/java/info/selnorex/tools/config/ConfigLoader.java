package info.selnorex.tools.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.umeng.analytics.MobclickAgent;

import info.selnorex.tools.ad.config.InMobiLauncher;
import info.selnorex.tools.ads.FullscreenAdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config data loader class
 * 
 */
public final class ConfigLoader {
    /**
     * Debug mode switcher.
     */
    public static boolean debugEnabled = false;

    /**
     * Lock held while config is fetched.
     */
    static final Object lock = new Object();
    private static final ConfigLoader instance = new ConfigLoader();

    private static String channel = "";

    /**
     * Stops more than one FetchThread from fetching at once; a thread that loses the race exits
     * without waiting.
     */
    static AtomicBoolean fetchInProgress = new AtomicBoolean(false);

    static JSONObject cachedConfig = null;

    /**
     * Holds CallbackEntry objects. Copy-on-write lets the list be walked while entries are
     * removed.
     */
    static CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    static String configUrl = null;

    private static JSONObject deviceInfoJson = null;

    private final Handler handler;

    private ConfigLoader() {
        HandlerThread thread = new HandlerThread("AcmeConfig");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Entries match on identity of both callback and cookie. On a match the existing entry is
     * returned and its ref is not replaced.
     */
    public static Object registerListener(Object ref, DataCallback callback, Object cookie) {

        for (Object o : listeners) {
            CallbackEntry entry = (CallbackEntry) o;
            if (entry.callback == callback && entry.cookie == cookie) {
                return entry;
            }
        }
        CallbackEntry newEntry = new CallbackEntry(ref, callback, cookie);
        listeners.add(newEntry);

        return newEntry;
    }

    private static String postRequest(Context context, String url, String json) {
        HttpPost post = new HttpPost(url);
        // params
        HttpParams httpParameters = new BasicHttpParams();
        // 10 s to connect and 30 s per read. Returns null on any failure or non-200 status.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        String userAgent = DeviceInfo.getSummary(context);
        post.addHeader("User-Agent", userAgent);

        try {
            ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>(1);
            formParams.add(new BasicNameValuePair("content", json));
            post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));

            HttpResponse response = client.execute(post);
            // The task is finished if the response code is equal to 200
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String content = readStream(entity.getContent());
                    if (debugEnabled) {
                        String msg1 = "Request URL = " + url;
                        String msg2 = "Response = " + response.getStatusLine();
                    }
                    return content;
                }

            } else {
                HttpEntity entity = response.getEntity();

                String msg1 = "Request URL = " + url;
                String msg2 = "Response = " + response.getStatusLine();
                if (entity != null) {
                    String content = readStream(entity.getContent());

                    if (debugEnabled) {
                        try {
                            File responseFile = new File("/sdcard/info.selnorex.tools.response.html");
                            FileOutputStream fileOutputStream = new FileOutputStream(responseFile);
                            fileOutputStream.write(content.getBytes());
                            fileOutputStream.close();
                        } catch (java.lang.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (ClientProtocolException e) {
            String message = "ClientProtocolException, Failed to send message: "
                    + e.getMessage();
        } catch (IOException e) {
            String message = "IOException, Failed to send message: " + e.getMessage();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Just a tool for HTTP protocol, similar with in.read()
     * 
     * @param in
     * @return a String that means the content from HttpResponse
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {
        }
        return sb.toString();
    }

    /**
     * Clears the listeners, so callers must register again after a reset; then a new fetch starts.
     */
    public static void reset(Context context) {
        MobclickAgent.updateOnlineConfig(context);
        InMobiLauncher.setPackageName(context, null);
        FullscreenAdManager.init(context);

        DeviceInfo.lastTickTime = 0;

        // clear listeners
        listeners.clear();

        // clear channel
        channel = "";

        startFetch(context);
    }

    public static void unregisterListener(DataCallback callback, Object cookie) {
        ArrayList<Object> list = new ArrayList<Object>();

        // Also drops every entry whose referent has been collected, not just the one that matches.
        for (Object o : listeners) {
            CallbackEntry entry = (CallbackEntry) o;
            if (entry.callback == callback && entry.cookie == cookie) {
                list.add(entry);
            } else {
                if (entry.ref.get() == null) {
                    list.add(entry);
                }
            }
        }

        for (Object o : list) {
            listeners.remove(o);
        }
    }

    /**
     * @param context
     * @param baseURL
     * @param forceFetch
     * @return the config from the server, or the stored one
     */
    static JSONObject fetchConfig(Context context, String baseURL, boolean forceFetch) {
        // The prefs file is per package; "last_update" limits fetches to one per minute unless
        // forced.
        String prefsName = "zzcs_tools_" + context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long lastTime = prefs.getLong("last_update", 0);
        long now = System.currentTimeMillis();

        if (forceFetch || (now - lastTime) > 60 * 1000) {
            JSONObject requestJson = new JSONObject();
            String responseText = null;
            try {
                requestJson.put("client", buildDeviceJson(context));
                requestJson.put("data", null);

                responseText = postRequest(context, baseURL, requestJson.toString());
                // A null or bad response throws here, before anything is stored, so a bad reply
                // never replaces the stored data.
                JSONObject object = new JSONObject(responseText);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last_update", System.currentTimeMillis());
                editor.putString("server_data", responseText);
                editor.commit();

                return object;
            } catch (java.lang.Exception e) {
                String message = "fetchData Exception 1: " + e.getMessage();
            }
        }

        // using stored data, or the built-in default
        try {
            // Falls back to the last good server reply, or to the built-in default if no reply has
            // ever been stored.
            String defaultText = prefs.getString("server_data", ToolsConstants.defaultConfigJson);
            JSONObject object = new JSONObject(defaultText);
            return object;
        } catch (java.lang.Exception e) {
        }
        return null;
    }

    public static void startFetch(Context context) {
        FetchThread thread = new FetchThread(context);
        thread.start();
    }

    static String getConfigUrl(Context context) {
        // Built once per process from the package name and version code, so later changes need a
        // restart.
        if (configUrl == null) {
            configUrl = String.format("https://%d.%s/client/config/%s/%d/", 3, "api.acme.example",
                    DeviceInfo.getPackageName(context), DeviceInfo.getVersionCode(context));
        }
        return configUrl;
    }

    /**
     * Cached after the first success, so later changes to channel, location or uptime are not sent
     * again.
     */
    private static JSONObject buildDeviceJson(Context context) {
        if (deviceInfoJson == null) {
            JSONObject object = new JSONObject();
            try {
                // Package Info
                object.put("PackageName", DeviceInfo.getPackageName(context));
                object.put("PackageVer", DeviceInfo.getVersionCode(context));

                // Device Info
                object.put("DeviceHash", DeviceInfo.getDeviceHash(context));
                object.put("DeviceId", DeviceInfo.getAndroidId(context));

                // ToolsVer
                object.put("ToolsVer", 1);
                object.put("Channel", channel);
                object.put("UmengKey", DeviceInfo.getUmengAppKey(context));

                // System Info
                object.put("Build.MODEL", Build.MODEL);
                object.put("Build.PRODUCT", Build.PRODUCT);
                object.put("Build.BRAND", Build.BRAND);
                object.put("Build.DEVICE", Build.DEVICE);
                object.put("Build.MANUFACTURER", Build.MANUFACTURER);
                object.put("Build.VERSION.CODENAME", android.os.Build.VERSION.CODENAME);
                object.put("Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);

                // Env Info
                object.put("ENV.os.arch", System.getProperty("os.arch"));

                // Timezone
                object.put("Timezone", DeviceInfo.getTimezoneOffset(context));

                // Country and Language
                object.put("Country", DeviceInfo.getCountry(context));
                object.put("Language", DeviceInfo.getLanguage(context));

                // Screen Info
                object.put("ScreenWidth", DeviceInfo.getScreenShortSide(context));
                object.put("ScreenHeight", DeviceInfo.getScreenLongSide(context));

                // Network Info
                object.put("NetworkType", DeviceInfo.getNetworkType(context));
                object.put("NetworkName", DeviceInfo.getNetworkName(context));

                // Operator Info
                object.put("Operator", DeviceInfo.getOperatorCode(context));
                object.put("OperatorName", DeviceInfo.getOperatorName(context));
                object.put("OperatorCountry", DeviceInfo.getOperatorCountryIso(context));

                // Location Info
                if (DeviceInfo.getLastLocation(context) != null) {
                    object.put("Latitude", DeviceInfo.getLatitude(context));
                    object.put("Longitude", DeviceInfo.getLongitude(context));
                    object.put("Altitude", DeviceInfo.getAltitude(context));
                }

                // System.Hardware
                object.put("CPU", DeviceInfo.getCpuInfo());

                // Uptime
                object.put("Uptime", DeviceInfo.getLastTick(context));

                // cache result
                deviceInfoJson = object;
            } catch (JSONException e) {
            }
        }
        return deviceInfoJson;
    }
}
