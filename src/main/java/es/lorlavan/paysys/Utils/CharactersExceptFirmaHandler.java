package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of every element of a message, in document order, except the text of the
 * Firma element: the signature is computed over that text.
 */
public class CharactersExceptFirmaHandler extends DefaultHandler {
    private static final String FIRMA = "Firma";

    private final StringBuilder result = new StringBuilder();
    private int firmaDepth = 0;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (FIRMA.equals(qName) || FIRMA.equals(localName)) {
            firmaDepth++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ((FIRMA.equals(qName) || FIRMA.equals(localName)) && firmaDepth > 0) {
            firmaDepth--;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (firmaDepth == 0) {
            result.append(ch, start, length);
        }
    }

    public String getResult() {
        return result.toString();
    }
}
