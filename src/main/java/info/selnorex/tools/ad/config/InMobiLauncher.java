/*
 * Holds a package name in a static field for this process only; it stays null until setPackageName
 * runs.
 */
package info.selnorex.tools.ad.config;

import android.content.Context;

public final class InMobiLauncher {

	private static String packageName = null;
	
	public static String getPackageName()
	{
		return packageName;
	}
	
	public static void setPackageName(final Context context, final String name)
	{
		if(name==null)
		{
			packageName = context.getPackageName();
		}else
		{
			packageName = name;
		}
	}
	
}
