package info.selnorex.appcenter;

/**
 * One server row of AppDataStore.loadServers, fetched by ExtrasFetchTask: name is the server uri,
 * enabled its in-use flag, data its delta and apkCount its package count.
 */
public final class ExtrasRequest {
	public String name;
	public boolean enabled;
	public int apkCount;
	public String data;
}
