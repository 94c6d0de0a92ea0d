/*
 * Title and link for one category, filled from categoryname and categorylink by MoreGameXmlParser.
 */
package info.weldadex;

public final class MoreGameEntry {
	public String title;
	public String url;
}
