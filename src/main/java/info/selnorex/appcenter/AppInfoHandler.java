package info.selnorex.appcenter;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one category's app list (an all.zip entry or the category's info.xml). The
 * category's stored apps are replaced by the document's, one AppDataStore.insertAppRecord row per
 * app element:
 * <apps><app><apkid/><name/><path/><vercode/><ver/><iconurl/><rating/><md5/><pkgtype/><size/>
 * <sdkver/><down/><romname/></app>...</apps>
 * Missing text elements are stored as "", missing numbers as 0.
 */
public final class AppInfoHandler extends DefaultHandler {
	private final AppDataStore store;
	private final CategoryEntry category;
	private final HashMap values = new HashMap();
	private final StringBuilder textBuffer = new StringBuilder();

	public AppInfoHandler(Context context, CategoryEntry entry) {
		store = new AppDataStore(context);
		category = entry;
	}

	private String text(String tag) {
		String s = (String) values.get(tag);
		return s == null ? "" : s;
	}

	private int number(String tag) {
		try {
			return Integer.parseInt(text(tag));
		} catch (Exception ex) {
			return 0;
		}
	}

	public void startDocument() throws SAXException {
		AppDataStore.deleteAppsByCategory(category.id);
		store.prepareStatements();
	}

	public void endDocument() throws SAXException {
		store.closeStatements();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		textBuffer.setLength(0);
		if (qName.equals("app"))
			values.clear();
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		textBuffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!qName.equals("app")) {
			values.put(qName, textBuffer.toString().trim());
			return;
		}
		float rating = 0;
		try {
			rating = Float.parseFloat(text("rating"));
		} catch (Exception ex) {
		}
		store.insertAppRecord(text("name"), text("path"), number("vercode"), text("ver"), text("apkid"),
				text("iconurl"), rating, text("md5"), number("pkgtype"), category.id, number("size"),
				number("sdkver"), number("down"), text("romname"));
	}
}
