/*
 * Holds the queue of ad scripts for one ad type and the config values read from the server JSON.
 * waitForConfig asks ConfigLoader to fetch and blocks the caller up to 60 seconds.
 * onConfigReceived parses the response, filters out rations for apps already installed, replaces
 * the queue only if it has run empty and then wakes the waiting threads. Rotation code takes
 * scripts from the front with pollRation, and parseRation turns a ration's parameters into
 * AdContent, downloading its image.
 */
package info.selnorex.tools.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;

import info.selnorex.tools.config.ConfigLoader;
import info.selnorex.tools.config.DataCallback;
import info.selnorex.tools.ad.model.AdContent;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.model.AdSlot;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRationManager implements DataCallback {

    // AdType/Json dict
    private static HashMap typeKeys = new AdTypeNames();

    public AdRationManager(WeakReference ref, AdType type) {
    	this.contextRef = ref;
        this.adType = type;
        ConfigLoader.registerListener(this, this, this);
    }

    ////////// RATION DATA FOR THIS USE
    public Location location;

    ////////// LOADED RATIONS
    private CopyOnWriteArrayList rations = new CopyOnWriteArrayList();

    ////////// CONFIG
    private JSONObject config = null;

    private AdType adType;

    // pending configuration semaphore -- threads wait on it after asking for the configuration
    // data, and it is released once the response has been parsed
    private Semaphore configSignal = new Semaphore(0);
    private WeakReference contextRef;

    ////////////////////////////////////////////////
    // IMAGE FETCHING
    ////////////////////////////////////////////////
    private static Drawable fetchDrawable(String urlString) {
        // Returns null when the URL is malformed or the download or decoding fails.
        Drawable image = null;
        try {
            URL url = new URL(urlString);
            InputStream is = (InputStream) url.getContent();
            image = Drawable.createFromStream(is, urlString);
            is.close();
        } catch (Exception e) {
            String message = "Unable to fetchImage(): " + e.getMessage();
        }
        return image;
    }

    public static AdContent parseRation(AdRationData ration, AdType adType) {
        AdContent ret = new AdContent();
        ret.adType=adType;
        // Type-specific keys win, then the generic image and html keys fill any gap; the image is
        // downloaded here, on the calling thread.
        ret.link=(String) ration.params.get("link");
        if (adType == AdType.Rect) {
            ret.imageUrl=(String) ration.params.get("image_rect");
            ret.html=(String) ration.params.get("html_rect");
        } else if (adType == AdType.Banner) {
            ret.imageUrl=(String) ration.params.get("image_banner");
            ret.html=(String) ration.params.get("html_banner");
        }

        if (ret.imageUrl == null) {
            ret.imageUrl=(String) ration.params.get("image");
        }
        if (ret.imageUrl != null) {
            ret.drawable = fetchDrawable(ret.imageUrl);
        }

        if (ret.html == null) {
            ret.html=(String) ration.params.get("html");
        }

        String showBorders = (String) ration.params.get("border");
        // Frames by default: only false in any case or 0 turns the frame off, so a value of no
        // still draws one.
        ret.drawFrame=
                showBorders == null || !showBorders.equalsIgnoreCase("false") && !showBorders.equals("0");

        return ret;
    }

    ////////////////////////////////////////////////
    // THREAD SAFE RATION QUEUE
    ////////////////////////////////////////////////

    public final AdSlot pollRation() {
        // Returns null on an empty queue; otherwise removes and returns the front script, so each
        // script is handed out once.
        return !this.hasRations() ? null : (AdSlot) this.rations.remove(0);
    }

    ////////////////////////////////////////////////
    // DATA CALLBACK: Fetching and parsing ration list
    ////////////////////////////////////////////////

    /**
     * Parses the ad scripts for this ad type and the config section of the fetched JSON.
     */
    @Override
    public final void onConfigReceived(JSONObject configObject)
    {
        JSONArray scriptArray = null;
        try {
            // Any missing key here, such as no ads object or no array for this type, skips
            // straight to the outer catch, leaving the queue and config unchanged.
            scriptArray = configObject.getJSONObject("ads").getJSONArray((String) typeKeys.get(this.adType));

            // fetch the installed app list
            Context context = (Context) this.contextRef.get();
            // Package names of installed apps, used to skip rations whose targetPackage is already
            // present; empty when the context is gone.
            HashSet installed = new HashSet<String>();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : packages) {
                    installed.add(packageInfo.packageName);
                }
            }
            
			CopyOnWriteArrayList<AdSlot> scripts = new CopyOnWriteArrayList<AdSlot>();
			// A JSONException ends the loop but keeps the scripts parsed before it.
			try {

                // loop through and parse out the JSON configuration data
                for (int i = 0; i < scriptArray.length(); i++) {
                    JSONObject object = scriptArray.getJSONObject(i);
                    if (object != null) {
                        AdSlot script = new AdSlot();

                        // A script missing a field is skipped, not the ones after it.
                        script.interval = object.optInt("time");
                        // Scripts need a positive time and repeat: time 0 or repeat 0 drops the
                        // whole script, and a script whose rations were all filtered out is
                        // dropped too.
                        if (script.interval > 0) {
                            script.repeat = object.optInt("repeat");
                            if (script.repeat > 0) {
                                JSONArray rationArray = object.optJSONArray("ration");
                                for (int j = 0; rationArray != null && j < rationArray.length(); j++) {
                                    JSONObject rationObject = rationArray.getJSONObject(j);
                                    AdRationData ration = new AdRationData(rationObject);
                                    if (ration.params.containsKey("targetPackage")) {
                                        String target = (String) ration.params.get("targetPackage");
                                        if (installed.contains(target) == false) {
                                            script.rations.add(ration);
                                        } else {
                                            String message = String.format("Skip %s:%s because target %s exists.", ration.name, ration.name, target);
                                        }
                                    } else {
                                        script.rations.add(ration);
                                    }
                                }

                                // if the script has at least one ration, add it to rations
                                if (script.rations.size() != 0) {
                                    scripts.add(script);
                                }


                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // ignore
            }
			

			////////// ONLY REPLACE THE LIST ONCE IT HAS RUN EMPTY
			if (!this.hasRations()) {
				// The new list is only used once the old one is drained, so a fetch never cuts
				// short the scripts still queued; otherwise it is discarded.
				this.rations = scripts;
			}
			
			// now update the configuration
			this.config = configObject.getJSONObject("config");
        } catch (Exception e) {
            // ration fetch error
        }

		// Releases one permit per thread counted as waiting, so none is stored for callers that
		// arrive later; this runs even when parsing failed.
		this.configSignal.release(this.configSignal.getQueueLength());
	}
	
    public final void waitForConfig()
    {
    	Context context = (Context) this.contextRef.get();
    	// Without a context no fetch is made and the call returns at once.
    	if (context == null) return;
    	
    	// request the config
    	ConfigLoader.startFetch(context);
    	
        try {
			// The result is ignored: after 60 seconds without a response the caller simply goes on
			// with whatever rations it has.
			this.configSignal.tryAcquire(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    /**
     * True only for a non-empty queue; pollRation and onConfigReceived both rely on it.
     */
    public final boolean hasRations() { return (this.rations != null) && !this.rations.isEmpty(); }
    public final void logRations() {
        if (ConfigLoader.debugEnabled && this.hasRations()) {
            Iterator slots = this.rations.iterator();
            while (slots.hasNext()) {
				AdSlot slot = (AdSlot) slots.next();
				String info = slot.toString();
				Iterator slotRations = slot.rations.iterator();
				while (slotRations.hasNext()) {
					AdRationData ration = (AdRationData) slotRations.next();
					String desc = ration.toString();
				}
			}
		}
	}
    
    ////////////////////////////////////////////////
    // DEFAULT AD CONFIG SETTINGS
    ////////////////////////////////////////////////
    public final int getReloadInterval() {

        // Seconds between reloads; 300 unless the config has an integer reload.
        int reload = 5 * 60;

        if (this.config != null) {
            if (this.config.has("reload")) {
                try {
                    reload = this.config.getInt("reload");
                }
                catch (JSONException e) {
                    // ignore
                }
            }
        }

        return reload;
    }
    
    public final boolean shouldShowDefault() {

        // True unless the config holds a boolean ShowDefaultAd.
        boolean shouldShow = true;

        if (this.config != null) {
            if (this.config.has("ShowDefaultAd")) {
                try {
                    shouldShow = this.config.getBoolean("ShowDefaultAd");
                }
                catch (JSONException e) {
                    // ignore
                }
            }
        }

        return shouldShow;
    }

    public final int getDefaultRefresh() {

        // 20 unless the config has an integer DefaultAdRefresh.
        int refresh = 20;

        if (this.config != null) {
            if (this.config.has("DefaultAdRefresh")) {
                try {
                    refresh = this.config.getInt("DefaultAdRefresh");
                }
                catch (JSONException e) {
                    // ignore
                }
            }
        }

        return refresh;
    }

}
