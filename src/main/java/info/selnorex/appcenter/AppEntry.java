/*
 * Holds one app's catalog fields as public mutable values; two entries count as equal when their
 * appIds match, so collections treat entries with the same appId as duplicates whatever their
 * versions.
 */
package info.selnorex.appcenter;

public final class AppEntry {

	public AppEntry(String appId, int versionCode) {
		this.appId = appId;
		this.versionCode = versionCode;

	}

	public AppEntry() {
	}

	/**
	 * False for other types and for an entry without an appId; hashCode follows the appId.
	 */
	public final boolean equals(Object object) {
		if (object instanceof AppEntry && appId != null
				&& appId.equals(((AppEntry) object).appId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Entries with a null appId hash to 0, consistent with equals, which never treats them as
	 * equal to anything.
	 */
	public final int hashCode() {
		return appId == null ? 0 : appId.hashCode();
	}

	public int packageType;
	public String name;
	public String appId;
	public String title;
	public String description;
	public String author;
	public String localPath;
	public int versionCode;
	public int status;
	public int categoryType;
	public float rating;

	public int fileSize;
	public String iconUrl;
	public int sortIndex;
	public int downloadCount;
	public String version;
	public String md5Hash;
	public int sdkVersion;
	public String romName;
	
	
}
