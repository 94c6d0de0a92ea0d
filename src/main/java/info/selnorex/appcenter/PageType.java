/*
 * fromIndex maps an ordinal to its page; any index outside 0 to 3 throws.
 */
package info.selnorex.appcenter;

public enum PageType {
	Models, Category, Home, Installed;
	public static PageType fromIndex(int index) {
		return values()[index];
	}
}
