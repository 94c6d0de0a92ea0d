/*
 * Runs one round of fullscreen ad display. start registers for config callbacks and schedules a
 * LoadAdsTask. onConfigReceived parses the fullscreen ad list into an AdSlot and releases the
 * waiting loader, after which the tasks load adapters and pick one ad to show. The started flag
 * allows one round at a time, and SelectAdTask clears it when the round ends. The activity and
 * context are held through weak references by this process-wide singleton.
 */
package info.selnorex.tools.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import info.selnorex.tools.config.ConfigLoader;
import info.selnorex.tools.config.DataCallback;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.model.AdSlot;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FullscreenAdManager implements DataCallback {
    
	/**
	 * One thread runs LoadAdsTask and each SelectAdTask in turn, so these tasks never overlap.
	 */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	WeakReference activityRef;
	
	WeakReference contextRef;
	
	AdSlot rationConfig = new AdSlot();
	
	/**
	 * Starts with no permits. LoadAdsTask waits on it for up to 20 seconds for onConfigReceived to
	 * release it.
	 */
	Semaphore configReady = new Semaphore(0);
	
	AtomicBoolean started = new AtomicBoolean(false);
	
	long startTime;
	
	private static FullscreenAdManager instance = null;

	private FullscreenAdManager(WeakReference reference) {
		contextRef = reference;
	}
	
	/**
	 * Replaces any existing instance, discarding its slot and started flag.
	 */
	public static void init(Context context)
	{
		WeakReference reference = new WeakReference(context);
		instance = new FullscreenAdManager(reference);
	}

	/**
	 * Keeps an existing instance and only points it at the new context.
	 */
	public static FullscreenAdManager getInstance(Context context)
	{
		WeakReference reference = new WeakReference(context);
		if (instance == null)
			instance = new FullscreenAdManager(reference);
		else
			instance.contextRef = reference;
		return instance;
	}

	public final void start(Activity activity) {
		// compareAndSet turns repeated calls into no-ops until SelectAdTask clears the flag at the
		// end of a round.
		if (started.compareAndSet(false, true)) {
			ConfigLoader.registerListener(this, this, this);
			startTime = System.currentTimeMillis();
			activityRef = new WeakReference(activity);
			scheduler.schedule(new LoadAdsTask(this), 0L, TimeUnit.SECONDS);
		}
	}

	@Override
	public final void onConfigReceived(JSONObject configObject) {
		if (started.get()) {
			try {
				// Throws if "ads" or "fullscreen" is missing. The outer catch then skips parsing,
				// but the waiter is still released below.
				JSONObject categoryObject = configObject.getJSONObject("ads").getJSONObject("fullscreen");
				Context context = (Context) contextRef.get();
				HashSet set = new HashSet();
				if (context != null) {
					// Installed package names go into a set so ads that target an already
					// installed app can be dropped. With no context the set stays empty and no ad
					// is dropped.
					List packageinfos = context.getPackageManager().getInstalledPackages(0);

					Iterator iterator = packageinfos.iterator();
					while (iterator.hasNext()) {
						PackageInfo packageInfo = (PackageInfo) iterator.next();
						set.add(packageInfo.packageName);
					}
				}

				// Built in a local so that a failed or empty parse leaves the previous slot in
				// place. It replaces the field only when at least one ad survives.
				AdSlot rationConfig = new AdSlot();
				try {
					JSONArray rationArray = categoryObject.getJSONArray("ration");
					// interval is in seconds; SelectAdTask multiplies it by 1000.
					rationConfig.interval = categoryObject.getInt("time");
					for (int i = 0; i < rationArray.length(); ++i) {
						JSONObject rationObject = rationArray.getJSONObject(i);
						AdRationData r = new AdRationData(rationObject.getJSONObject("ad"));
						r.priority = rationObject.getInt("priority");
						// Skip ads whose target package is already installed
						if (r.params.containsKey("targetPackage")) {
							String target = (String) r.params.get("targetPackage");
							if (!set.contains(target)) {
								rationConfig.rations.add(r);
							} else {
								String.format("Skip %s:%s because target %s exists.", new Object[] { r.name, r.key, target });
							}
						} else {
							rationConfig.rations.add(r);
						}
					}
				} catch (JSONException e) {
				}

				if (rationConfig.rations.size() > 0) {
					this.rationConfig = rationConfig;
				}
			} catch (Exception e) {
			}
			// Releases one permit per thread waiting at this moment, which wakes a loader that is
			// already blocked. If none is waiting yet, nothing is released.
			configReady.release(configReady.getQueueLength());
		}
	}
}
