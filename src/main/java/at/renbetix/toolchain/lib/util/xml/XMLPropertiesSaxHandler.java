/*
 * Turns SAX parse events into an XMLProperties. A property element starts a fresh value list under
 * its key attribute, and a value element gathers its text in a buffer. Closing a value adds that
 * text to the list. Closing a property passes the whole list to setProperty, so values keep their
 * document order.
 */
package at.renbetix.toolchain.lib.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLPropertiesSaxHandler extends DefaultHandler {

    private XMLProperties mProperties = null;
    private String mCurrentTag = null;
    private String mCurrentKey = null;
    private List<String> mValueList = null;
    /** Text of the open value element; the parser may pass it in several chunks. */
    private StringBuilder mValue = null;

    public XMLPropertiesSaxHandler(XMLProperties pProperties) {
        this.mProperties = pProperties;
    }

    @Override
    public void startElement(String pNamespaceURI, String pLocalName, String pQualifiedName, Attributes pAttributes) throws SAXException {
        this.mCurrentTag = pQualifiedName;
        // Only property and value tags change state; the values wrapper falls through, so one
        // value and several values parse the same way.
        if (this.mCurrentTag.equals("property")) {
            // If the key attribute is absent, getValue returns null, and null becomes the map key.
            this.mCurrentKey = pAttributes.getValue("key");
            this.mValueList = new ArrayList<>();
        } else if (this.mCurrentTag.equals("value")) {
            this.mValue = new StringBuilder();
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String pNamespaceURI, String pLocalName, String pQualifiedName) throws SAXException {
        if (pQualifiedName.equals("property")) {
            // A property without value elements is stored with an empty list, so getProperty later
            // returns null for it.
            this.mProperties.setProperty(this.mCurrentKey, this.mValueList.toArray(new String[0]));
            this.mCurrentKey = null;
        } else if (pQualifiedName.equals("value")) {
            this.mValueList.add(this.mValue.toString());
            this.mValue = null;
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] pChars, int pStart, int pLength) throws SAXException {
        // Only text inside a value element counts, untrimmed; the whitespace between elements
        // is skipped.
        if (this.mValue != null) {
            this.mValue.append(pChars, pStart, pLength);
        }
    }

}
