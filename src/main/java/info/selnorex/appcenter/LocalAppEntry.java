package info.selnorex.appcenter;

/**
 * An installed or local app; equality uses appId only, with the same casting and hashCode limits
 * as AppEntry.
 */
public final class LocalAppEntry {

	public final boolean equals(Object object)
	{
		if(object!=null&&appId.equals(((LocalAppEntry) object).appId))
		{
			 return true;
		}
		else{
		return false;}
		}
	
	 public String appId;
	 public String versionName;
	 public String label;
	 public String iconPath;
	 public String packagePath;
	 public int versionCode;
	 public int downloadCount;
	 public int status;
	 public int category;
	 public float rating;
}
