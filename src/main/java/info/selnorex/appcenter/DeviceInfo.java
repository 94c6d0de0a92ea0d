/*
 * Captures the device's SDK level, its screen size class and its supported OpenGL ES version once,
 * at construction, from the given context.
 */
package info.selnorex.appcenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class DeviceInfo {

	public int screenLayout;
	public int sdkVersion;
	public String glEsVersion;

	public DeviceInfo(Context context) {
		sdkVersion = Build.VERSION.SDK_INT;
		android.content.res.Configuration configuration = context.getResources().getConfiguration();
		// Masking keeps only the size bits, so the value matches one of the SCREENLAYOUT_SIZE
		// constants.
		screenLayout = android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout;
		android.app.ActivityManager activitymanager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		glEsVersion = activitymanager.getDeviceConfigurationInfo().getGlEsVersion();
	}
}
