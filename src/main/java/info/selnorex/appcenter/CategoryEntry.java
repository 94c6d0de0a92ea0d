package info.selnorex.appcenter;

public final class CategoryEntry {

    /** The category id. */
    public int id;

    /** The url of the category's app list. */
    public String url;

    /** The sort order. */
    public int sortOrder;

    /** The full name. */
    public String name;

    /** The number of apps. */
    public int count;

    /** The time of the last update. */
	public long timestamp;

	public String typeName;
}
