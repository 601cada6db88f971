package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the text of the first element with the requested name; the result stays null when the
 * message has no such element.
 */
public class FieldResponseHandler extends DefaultHandler {
    private final String requeridField;
    private StringBuilder current;
    private String result;

    public FieldResponseHandler(String requeridField) {
        this.requeridField = requeridField;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (result == null && current == null && (requeridField.equals(qName) || requeridField.equals(localName))) {
            current = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (current != null && (requeridField.equals(qName) || requeridField.equals(localName))) {
            result = current.toString();
            current = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (current != null) {
            current.append(ch, start, length);
        }
    }

    public String getResult() {
        return result;
    }
}
