/*
 * Base for full-screen interstitial ad adapters, chosen by the ration's network name. create()
 * builds an adapter, passes the ration to DeviceInfo.loadAdSource, then starts load(). Subclass
 * load callbacks flip ready, and callers call show() later. The activity is held only weakly, so
 * adapters never keep it from being collected.
 */
package info.selnorex.tools.ad.full;

import android.app.Activity;

import info.selnorex.tools.config.DeviceInfo;
import info.selnorex.tools.ad.model.AdRationData;

import java.lang.ref.WeakReference;

public abstract class AdLoader {

	/**
	 * May return null once the activity is gone, so every use null-checks get().
	 */
	protected final WeakReference activityRef;

	protected AdRationData ration;
	
	/**
	 * Starts false; subclass load-success and load-failure callbacks set it true or false.
	 */
	public boolean ready = false;

	public AdLoader(Activity activity, AdRationData ration) {
		activityRef = new WeakReference(activity);
		this.ration = ration;
	}

	protected final void logShown() {
		String tag = "ZZCS/Tools/full/" + getClass().getSimpleName();
	}

	public abstract void load();

	public abstract void show();
	
	private static AdLoader unsupported(final String type) {
		String tag = "ZZCS/Tools/" + type;
		String message = "Unsupported ad type: " + type;
		return null;
	}

	/**
	 * "admob" and "inmobi" map to their adapters, and any other name goes to unsupported(). A
	 * VerifyError while constructing an adapter, such as when its SDK classes fail verification,
	 * takes the same path.
	 */
	private static AdLoader createAdapter(Activity activity, AdRationData ration) {
		AdLoader adapter = null;
		try {
			final String type = ration.name;
			if (type.equals("admob")) {
				adapter = new AdmobAdapter(activity, ration);
			} else if (type.equals("inmobi")) {
				adapter = new InmobiAdapter(activity, ration);
			} else {
				adapter = unsupported(type);
			}
		} catch (VerifyError e) {
			final String type = ration.name;
			String tag = "ZZCS/Tools/" + type;

			adapter = unsupported(type);
		}
		return adapter;
	}

	/**
	 * unsupported() returns null, so any name other than admob or inmobi ends in a thrown checked
	 * Exception that callers never declare. Otherwise the ad source is recorded before load()
	 * starts.
	 */
	public static AdLoader create(Activity context, AdRationData ration) {
		AdLoader adapter = createAdapter(context, ration);
		if (null == adapter) {
			// 以未声明的受检异常抛出
			throw AdLoader.<RuntimeException>sneakyThrow(new Exception("Invalid adapter"));
		} else {
			String tag = "ZZCS/Tools/" + ration.name;
			String message = "Valid full screen adapter, calling handle(): " + adapter.getClass().getSimpleName();
			DeviceInfo.loadAdSource(context, ration);
			adapter.load();
		}
		return adapter;

	}

	/**
	 * The cast to the erased type T does nothing at runtime, so a checked Throwable escapes
	 * unchecked. The RuntimeException return type lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
