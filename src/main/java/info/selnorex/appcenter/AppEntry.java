package info.selnorex.appcenter;

public final class AppEntry {

    /** The application id. */
    public int id;

    /** The md5. */
    public String md5;

    /** The size. */
    public int size;

    /** The name. */
    public String name;

    /** The version code. */
    public int versionCode;

    /** The timestamp. */
	public long timestamp;

	public String packageName;
}
