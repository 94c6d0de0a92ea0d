/*
 * Parse state lives in the in* flags, which startElement sets and endElement clears, and in
 * textBuffer, which is emptied at each start tag and read at each end tag. startDocument opens the
 * store's transaction and endDocument commits it after deleting stale categories. At the end of
 * each category item, the entry is checked against the categories that were stored before parsing.
 * Entries that are new, whose timestamp changed, or that have no stored apps are written to the
 * store and collected in items. When a config element was seen, stored categories that were absent
 * from the feed are deleted.
 */
package info.selnorex.appcenter;

import android.content.Context;

import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import info.weldadex.AppConfig;

/**
 * SAX handler for the main feed. It writes featured tiles, categories, new items and top items
 * into AppDataStore between beginTransaction and commitTransaction.
 */
public final class MainXmlHandler extends DefaultHandler {
	/**
	 * Categories stored before this parse, loaded once in the constructor and matched by id.
	 */
	Vector knownCategories;
	private boolean inFeatured = false;
	private boolean inCategory = false;
	private boolean inTopList = false;
	private boolean inNew = false;
	private boolean configSeen = false;
	/**
	 * Holds only the text since the last start tag, so it is read reliably for leaf elements; a
	 * parent's end tag sees just the text after its last child began.
	 */
	private StringBuilder textBuffer = new StringBuilder(4096);
	private AppDataStore store;
	private boolean inConfig = false;
	/**
	 * Categories that are new, have a changed lastupdate, or have no stored apps; getItems returns
	 * it.
	 */
	Vector items = new Vector();
	/**
	 * A copy of knownCategories; each id met in the feed is removed, and endDocument deletes
	 * whatever is left.
	 */
	Vector oldCategories = new Vector();
	/**
	 * Empty until the urlbase element ends, so image and category URLs built before that carry no
	 * prefix.
	 */
	private String baseUrl = "";
	private boolean hasPending = false;
	private HomeItemData currentItem = null;
	private CategoryEntry currentCategory = null;
	private Context context;
	/**
	 * Starts at 0 and only grows within one handler, so featured item ids stay unique for this
	 * parse.
	 */
	long lastItemId;

	/**
	 * A missing or unparsable attribute gives the default; for example width="abc" yields 100.
	 */
	private static int getIntAttribute(Attributes attributes, String name,
			int defaultValue) {
		String s = attributes.getValue(name);
		if (s != null)
			try {
				defaultValue = Integer.parseInt(s);
			} catch (Exception ex) {
			}
		return defaultValue;
	}

	private static String getStringAttribute(Attributes attributes,
			String name, String defaultValue) {
		String s = attributes.getValue(name);
		if (s != null) {
			defaultValue = s;
		}
		return defaultValue;
	}

	public MainXmlHandler(Context context) {
		this.context = context;
		store = new AppDataStore(this.context);
		knownCategories = AppDataStore.loadCategories();
		// The for header copies each known category into oldCategories, and the loop body is
		// empty.
		for (Iterator iterator = knownCategories.iterator(); iterator
				.hasNext(); oldCategories
				.add(iterator.next()))
			;
	}

	public final Vector getItems() {
		return items;
	}

	public final String getAllCategoryUrl() {
		// No separator is added, so baseUrl is expected to end in '/'; base "x/" gives
		// "x/category/all.zip".
		return baseUrl + "category/all.zip";
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		// Without a config element no categories are deleted, even those missing from the feed.
		if (configSeen) {
			for (Iterator iterator = oldCategories.iterator(); iterator
					.hasNext(); AppDataStore
					.deleteCategory(((CategoryEntry) iterator.next()).id))
				;
		}
		AppDataStore.commitTransaction();
	}

	public void endElement(String uri, String tag, String qName) throws SAXException {
		super.endElement(uri, tag, qName);
		// The qualified name replaces the local name for all matching below.
		tag = qName.trim();
		String text = textBuffer.toString();
		if (tag.equals("config")) {
			inConfig = false;
		} else if (inConfig && tag.equals("urlbase")) {
			baseUrl = text;
		} else if (tag.equals("featured")) {
			inFeatured = false;
		} else if (inFeatured && tag.equals("item")) {
			// The tile is stored at its closing tag, after its image, text and onclick children
			// have filled currentItem.
			AppDataStore.insertHomeItem(currentItem.id, currentItem.left, currentItem.top,
					currentItem.width, currentItem.height, currentItem.imageUrl,
					currentItem.cachePath, currentItem.onClick, currentItem.align,
					currentItem.valign, currentItem.textSize, currentItem.textColor,
					currentItem.margin, currentItem.text);
		} else if (inFeatured && tag.equals("image")) {
			currentItem.imageUrl = text;
			// The cache name is built from the unprefixed path with '/' replaced by '_', so
			// "img/a.png" gives cacheDir + "img_a.png".
			currentItem.cachePath = AppDirs.cacheDir
					+ currentItem.imageUrl.replace("/", "_");
			// Values starting with res: or color: are kept as they are; any other value gets
			// baseUrl in front.
			if (!currentItem.imageUrl.startsWith("res:")
					&& !currentItem.imageUrl.startsWith("color:")) {
				currentItem.imageUrl = baseUrl + currentItem.imageUrl;
			}
		} else if (inFeatured && tag.equals("text")) {
			currentItem.text = text;
		} else if (inFeatured && tag.equals("onclick")) {
			currentItem.onClick = text;
		} else if (inFeatured && tag.equals("rate")) {
		} else if (tag.equals("category")) {
			inCategory = false;
		} else if (inCategory && tag.equals("item")) {
			// For example, with id 12 the URL becomes baseUrl + "category/12".
			currentCategory.url = baseUrl + "category/"
					+ currentCategory.id;
			for (int i = 0; i < knownCategories.size(); i++) {
				CategoryEntry knownCategory = (CategoryEntry) knownCategories.get(i);
				// A known id is written and queued only when its lastupdate differs or it has no
				// stored apps; otherwise the store is left alone. Either way it is struck from
				// oldCategories, and the return skips the insert below.
				if (currentCategory.id == knownCategory.id) {
					if (currentCategory.timestamp != knownCategory.timestamp) {
						items.add(currentCategory);
						AppDataStore.updateCategory(currentCategory.id,
								currentCategory.timestamp,
								currentCategory.name,
								currentCategory.typeName,
								currentCategory.count,
								currentCategory.sortOrder);
					} else if (AppDataStore.loadAppsByCategory(currentCategory.id).size() == 0) {
						items.add(currentCategory);
						AppDataStore.updateCategory(currentCategory.id,
								currentCategory.timestamp,
								currentCategory.name,
								currentCategory.typeName,
								currentCategory.count,
								currentCategory.sortOrder);
					}
					for (Iterator iterator = oldCategories.iterator(); iterator
							.hasNext();) {
						CategoryEntry oldCategory = (CategoryEntry) iterator.next();
						if (currentCategory.id != oldCategory.id)
							continue;
						// The loop breaks right after removing from the Vector, so the iterator is
						// never advanced past the change and no ConcurrentModificationException is
						// thrown.
						oldCategories.remove(oldCategory);
						break;
					}

					return;
				}
			}
			// An id not found among the known categories is inserted and queued.
			items.add(currentCategory);
			AppDataStore.insertCategory(currentCategory.id,
					currentCategory.timestamp, currentCategory.name,
					currentCategory.typeName,
					currentCategory.count,
					currentCategory.sortOrder);
		} else if (inCategory && tag.equals("id")) {
			// Non-numeric text throws NumberFormatException, which propagates and stops the parse;
			// count, lastupdate and order share this.
			currentCategory.id = Integer.parseInt(text);
		} else if (inCategory && tag.equals("name")) {
			currentCategory.name = text;
			// The type name keeps the part after the last '/'. A name without '/' is
			// kept whole.
			currentCategory.typeName = text.substring(text
					.lastIndexOf('/') + 1);
		} else if (inCategory && tag.equals("count")) {
			currentCategory.count = Integer.parseInt(text);
		} else if (inCategory && tag.equals("lastupdate")) {
			currentCategory.timestamp = Long.parseLong(text);
		} else if (inCategory && tag.equals("order")) {
			// The store is updated only when order differs for a known id, using the id, name and
			// count read so far, so those elements must come before order. Writing timestamp 0
			// leaves it differing from the feed's lastupdate on the next parse unless this item's
			// end writes the feed value back.
			currentCategory.sortOrder = Integer.parseInt(text);
			int j = 0;
			do {
				if (j >= knownCategories.size())
					break;
				CategoryEntry knownCategory = (CategoryEntry) knownCategories.get(j);
				if (currentCategory.id == knownCategory.id) {
					if (currentCategory.sortOrder != knownCategory.sortOrder)
						AppDataStore.updateCategory(currentCategory.id,
								0L, currentCategory.name,
								currentCategory.typeName,
								currentCategory.count,
								currentCategory.sortOrder);
					break;
				}
				j++;
			} while (true);
		} else if (tag.equals("new")) {
			inNew = false;
		} else if (inNew && tag.equals("item")) {
			// The element text is stored as given; new and top lists are emptied at their start
			// tags, so each feed replaces them.
			AppDataStore.addNewApp(text);
		} else if (tag.equals("top")) {
			inTopList = false;
		} else if (inTopList && tag.equals("item")) {
			AppDataStore.addTopApp(text);
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// The transaction opens before any start tag can write to the store.
		AppDataStore.beginTransaction();
	}

	public void startElement(String uri, String tag, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, tag, qName, attributes);
		tag = qName.trim();
		// Emptying the buffer here is what keeps each end tag from seeing text from earlier
		// elements.
		textBuffer.setLength(0);
		if (tag.equals("config")) {
			inConfig = true;
			configSeen = true;
		} else if (tag.equals("featured")) {
			inFeatured = true;
			// Emptying the home tiles first means the feed's featured set replaces the old one
			// instead of adding to it.
			AppDataStore.clearHome();
		} else if (inFeatured && tag.equals("item")) {
			currentItem = new HomeItemData();
			lastItemId = Math.max(lastItemId + 1, System.currentTimeMillis());
			// The id is the current time in milliseconds, raised past the previous item's id so
			// that items started within the same millisecond do not share one.
			currentItem.id = lastItemId;
			currentItem.left = getIntAttribute(attributes, "left", 0);
			currentItem.top = getIntAttribute(attributes, "top", 0);
			currentItem.width = getIntAttribute(attributes, "width", 100);
			currentItem.height = getIntAttribute(attributes, "height", 100);
			// Coordinates are authored for dpiBase 240 and scaled and truncated; at 320 the scale
			// is 1.333, so the default width of 100 becomes 133.
			if (AppConfig.dpiBase != 240.0f) {
				float scale = AppConfig.dpiBase / 240.0f;
				currentItem.left = (int) (scale * currentItem.left);
				currentItem.top = (int) (scale * currentItem.top);
				currentItem.width = (int) (scale * currentItem.width);
				currentItem.height = (int) (scale * currentItem.height);
			}
		} else if (inFeatured && tag.equals("text")) {
			// Defaults are left alignment, bottom vertical alignment, size 16 and margin 5 when an
			// attribute is missing.
			currentItem.align = getStringAttribute(attributes, "align", "left");
			currentItem.valign = getStringAttribute(attributes, "valign", "bottom");
			currentItem.textSize = getIntAttribute(attributes, "size", 16);
			currentItem.textColor = getStringAttribute(attributes, "color", "");
			currentItem.margin = getIntAttribute(attributes, "margin", 5);
		} else if (tag.equals("category")) {
			inCategory = true;
		} else if (inCategory && tag.equals("item")) {
			// A fresh entry per category item; the id, name, count, lastupdate and order children
			// fill it before its end tag.
			currentCategory = new CategoryEntry();
		} else if (tag.equals("new")) {
			inNew = true;
			AppDataStore.clearNewApps();
		} else if (tag.equals("top")) {
			inTopList = true;
			AppDataStore.clearTopApps();
		}
	}
}
