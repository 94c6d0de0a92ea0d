package info.selnorex.appcenter;

/**
 * One home-screen tile as stored in the home table: bounds, image source and cache path, the
 * onclick label and the text with its alignment, size, colour and left margin.
 */
public final class HomeItemData {
	public long id;
	public int left;
	public int top;
	public int width;
	public int height;
	public String imageUrl;
	public String cachePath;
	public String onClick;
	public String align;
	public String valign;
	public int textSize;
	public String textColor;
	public int margin;
	public String text;
}
