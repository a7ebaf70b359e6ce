/*
 * Parses lookup-history XML into one Bookmark. It tracks which leaf element is open, collects that
 * element's text, and passes the text to the matching Bookmark setter when the element closes.
 * Codes 1 to 6 mark the leaf elements, and 0 means no leaf is open, so text outside the leaves is
 * ignored.
 */
package com.selvilia.transwhizlibrary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a single Bookmark. Each ITEM appends a BookmarkItem, and the Bookmark's
 * setters put the leaf values into that last item.
 */
public class LookupHistoryXMLHandler extends DefaultHandler {

	final int WORD_ELEMENT = 1;
	final int KANZI_ELEMENT = 2;
	final int TRANSLATION_ELEMENT = 3;
	final int PRODICTINDEX_ELEMENT = 4;
	final int ITEMNUMBER_ELEMENT = 5;
	final int RECORDINDEX_ELEMENT = 6;

	/**
	 * 0 outside any leaf; endElement resets it to 0, so whitespace between elements is not
	 * collected.
	 */
	int currentElement = 0;
	String currentValue = "";

	private Bookmark bookmark = new Bookmark();

	public Bookmark getBookmark() {
		return bookmark;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equals("BOOKMARK")) {
		} else if(localName.equals("ITEM")){
			BookmarkItem item = new BookmarkItem();
			
			bookmark.arrayItem.add(item);
			
		} else if (localName.equals("WORD")) {
			this.currentElement = WORD_ELEMENT;
		} else if (localName.equals("KANZI")) {
			this.currentElement = KANZI_ELEMENT;
		} else if (localName.equals("TRANSLATION")) {
			this.currentElement = TRANSLATION_ELEMENT;
		} else if (localName.equals("PRODICTINDEX")) {
			this.currentElement = PRODICTINDEX_ELEMENT;
		} else if (localName.equals("ITEMNUMBER")) {
			this.currentElement = ITEMNUMBER_ELEMENT;
		} else if (localName.equals("RECORDINDEX")) {
			this.currentElement = RECORDINDEX_ELEMENT;
		} 
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// When ITEM or BOOKMARK closes, currentElement is still 0, so no setter runs.
		switch (this.currentElement) {
		case WORD_ELEMENT:
			bookmark.setWord(currentValue);
			
			break;
					
		case KANZI_ELEMENT:
			bookmark.setKanzi(currentValue);
			
			break;
		case TRANSLATION_ELEMENT:
			bookmark.setTranslation(currentValue);
			
			break;
		case PRODICTINDEX_ELEMENT:
			// Numeric fields go through Integer.parseInt, which throws NumberFormatException on
			// empty or non-numeric text.
			bookmark.setProDictIndex(Integer.parseInt(currentValue));
			
			break;
		case ITEMNUMBER_ELEMENT:
			bookmark.setItemNumber(Integer.parseInt(currentValue));
			
			break;
		case RECORDINDEX_ELEMENT:
			bookmark.setRecordIndex(Integer.parseInt(currentValue));
			
			break;
		}

		this.currentElement = 0;
		this.currentValue = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.currentElement != 0) {
			// Appends because SAX may deliver one element's text in several chunks, e.g. "ab" as
			// "a" then "b".
			this.currentValue += new String(ch, start, length);
		}
	}

}
