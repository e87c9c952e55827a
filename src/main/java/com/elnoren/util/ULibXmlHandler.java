/*
 * Collects one ULibInfo per <ulib> element from an XML response into the public ulibs list. The
 * numeric id and b attributes are parsed into the entry, so a missing or non-numeric attribute
 * throws NumberFormatException out of the parse. Character data is buffered and cleared at each
 * end tag, and parse errors reported to the handler are swallowed.
 */
package com.elnoren.util;

import com.elnoren.document.ULibInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 解析服务器返回的总分馆xml
 */
public class ULibXmlHandler extends DefaultHandler {
    /**
     * Entries are appended in document order. Reusing the handler for a second document appends to
     * the same list.
     */
    public ArrayList<ULibInfo> ulibs = new ArrayList<ULibInfo>();
    private StringBuffer textBuffer = new StringBuffer();

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (localName.equals("ulib")) {
            // <ulib id="220651" ln="..." b="1222"></ulib>
            String id = attributes.getValue("id");
            String name = attributes.getValue("ln");
            String bindnum = attributes.getValue("b");

            ULibInfo ulib = new ULibInfo();
            ulib.id = Integer.parseInt(id);
            ulib.bindnum = Integer.parseInt(bindnum);

            ulibs.add(ulib);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing at every end tag keeps the buffer from holding text across elements.
        textBuffer.setLength(0);
    }

    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    public void error(SAXParseException e) {
    }

    /**
     * Unlike DefaultHandler, this does not rethrow the exception. Whether parsing stops after a
     * fatal error then depends on the parser.
     */
    public void fatalError(SAXParseException e) {
    }
}
