/*
 * SAX handler that collects Game elements into a Vector in document order. startElement clears the
 * text buffer and starts a GameInfo, and characters buffers text. endElement copies that text into
 * iconUrl, name, pkgLocation or gameType, and closing Game stores the game with a random weight.
 */
package info.weldadex;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class SuggestGameXmlParser extends DefaultHandler {

	private GameInfo currentGame;
	private Vector games = new Vector();
	private StringBuilder text = new StringBuilder(4096);

	public final Vector getGames() {
		return games;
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
		// local names; field tags before the first Game find currentGame null.
		String tag = localName.trim();
		String value = text.toString();

		if (tag.equals("Game")) {
			// Math.random() is in [0, 1), so after truncation the weight runs from 2000 to 21999;
			// for example, 0.5 gives 12000.
			currentGame.weight = (int) (2000.0D + 20000.0D * Math.random());
			games.add(currentGame);
		} else if (tag.equals("iconurl")) {
			currentGame.iconUrl = value;
		} else if (tag.equals("gamename")) {
			currentGame.name = value;
		} else if (tag.equals("pkglocation")) {
			currentGame.pkgLocation = value;
		} else if (tag.equals("gametype")) {
			currentGame.gameType = value;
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
			currentGame = new GameInfo();
		}

	}

}
