/*
 * Keeps a package name in the app's shared preferences; when none is stored, the getter returns
 * the context's own package name.
 */
package info.selnorex.tools.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdMobLauncher {
	
	public static String getAdMobPackageName(final Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("zzcs", Context.MODE_PRIVATE);
		String packageName = prefs.getString("admob.package.name", null);
		if(packageName==null)
		{
			packageName = context.getPackageName();
		}
		return packageName;
	}
	
	public static void setAdMobPackageName(final Context context,String packageName)
	{
		SharedPreferences prefs = context.getSharedPreferences("zzcs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Storing null removes the entry, so the getter falls back again; commit writes
		// synchronously.
		editor.putString("admob.package.name", packageName);
		editor.commit();
	}
}
