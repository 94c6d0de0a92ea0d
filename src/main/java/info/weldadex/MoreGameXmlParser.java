/*
 * SAX handler that turns a feed of Game and Category elements into two Vectors, read through
 * getGames and getCategories once parsing ends. startElement clears the text buffer and opens a
 * new GameInfo or MoreGameEntry, and characters appends text. endElement copies the buffered text
 * into the matching field of the current object; when Game or Category closes, that object is
 * appended to its list, so both lists keep document order.
 */
package info.weldadex;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class MoreGameXmlParser extends DefaultHandler {

	private MoreGameEntry currentCategory;
	private GameInfo currentGame;
	private Vector games = new Vector();
	private Vector categories = new Vector();
	/**
	 * Holds the text since the last start tag; for a leaf such as <gamename>X</gamename> it is
	 * exactly "X" at the end tag.
	 */
	private StringBuilder text = new StringBuilder(4096);
	private boolean inGame = false;
	private boolean inCategory = false;

	public final Vector getGames() {
		return games;
	}
	
	public final Vector getCategories() {
		return categories;
	}

	public void characters(char[] chars, int start, int length)
			throws SAXException {
		super.characters(chars, start, length);
		text.append(chars, start, length);
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Tags are matched on localName with case-sensitive equals, so the parser must report
		// local names, as a namespace-aware SAX parser does.
		String tag = localName.trim();
		String value = text.toString();

		if (tag.equals("Game")) {
			// Every game from this feed gets weight 0.
			currentGame.weight = 0;
			games.add(currentGame);
			inGame = false;
		} else if (tag.equals("iconurl")) {
			// Game field tags must sit inside a Game, and categoryname and categorylink inside a
			// Category; before the first such element the current object is null.
			currentGame.iconUrl = value;
		} else if (tag.equals("gamename")) {
			currentGame.name = value;
		} else if (tag.equals("pkglocation")) {
			currentGame.pkgLocation = value;
		} else if (tag.equals("gametype")) {
			currentGame.gameType = value;
		} else if (tag.equals("Category")) {
			categories.add(currentCategory);
			inCategory = false;
		} else if (tag.equals("categoryname")) {
			currentCategory.title = value;
		} else if (tag.equals("categorylink")) {
			currentCategory.url = value;
		}

	}

	public void startDocument() throws SAXException {
		super.startDocument();

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String tag = localName.trim();
		text.setLength(0);

		if (tag.equals("Game")) {
			inGame = true;
			currentGame = new GameInfo();
		}else if (tag.equals("Category")) {
			inCategory = true;
			currentCategory = new MoreGameEntry();
		}
	}

}
