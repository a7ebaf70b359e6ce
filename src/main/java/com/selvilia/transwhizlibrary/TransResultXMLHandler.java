/*
 * Builds a TranslationResults while SAX parses a translation reply. Each ITEM start adds a new
 * ResultItem, and text inside SOURCE or TRANSLATION is gathered and passed to setSource or
 * setTranslation when that element ends.
 */
package com.selvilia.transwhizlibrary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TransResultXMLHandler extends DefaultHandler{

    /**
     * 0 means no SOURCE or TRANSLATION element is open, so characters are ignored.
     */
    int currentElement = 0;
    String currentValue = "";

    final int SOURCE_ELEMENT = 1;
    final int TRANSLATION_ELEMENT = 2;

    private TranslationResults transresult = null;

    public TransResultXMLHandler() {
        transresult = new TranslationResults();
    }

    public TranslationResults getResult() {
        return transresult;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (localName.equals("TRANSLATIONRESULT")) {
        } else if (localName.equals("ITEM")) {
            ResultItem myitem = new ResultItem();
            transresult.arrayItem.add(myitem);
        } else if (localName.equals("SOURCE")) {
            currentElement = SOURCE_ELEMENT;
        } else if (localName.equals("TRANSLATION")) {
            currentElement = TRANSLATION_ELEMENT;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (currentElement) {
            case SOURCE_ELEMENT:
                transresult.setSource(currentValue);
                break;
            case TRANSLATION_ELEMENT:
                transresult.setTranslation(currentValue);
                break;
            default:
                break;
        }

        // Reset after every end tag, so text outside SOURCE or TRANSLATION is never collected.
        currentElement = 0;
        currentValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentElement != 0) {
            // SAX may deliver one element's text in several chunks, so chunks are appended until
            // endElement.
            currentValue += new String(ch, start, length);
        }
    }
}
