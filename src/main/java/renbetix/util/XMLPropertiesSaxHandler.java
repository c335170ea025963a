package renbetix.util;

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
	
	public XMLPropertiesSaxHandler(final XMLProperties pProperties) {
		mProperties = pProperties;
	}
	
	@Override
	public void startElement(final String pNamespaceURI, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
		// Elements are matched by qualified name, so prefixed tags are not recognized.
		mCurrentTag = pQualifiedName;
		
		if (mCurrentTag.equals("property")) {
			// Each property starts a fresh list. A missing key attribute yields a null key.
			mCurrentKey = pAttributes.getValue("key");
			mValueList = new ArrayList<String>();
		} else if (mCurrentTag.equals("value")) {
			mValue = new StringBuilder();
		}
	}
	
	@Override
	public void endElement(final String pNamespaceURI, final String pLocalName, final String pQualifiedName) throws SAXException {
		if (pQualifiedName.equals("property")) {
			mProperties.setProperty(mCurrentKey, mValueList.toArray(new String[] {}));
			mCurrentKey = null;
		} else if (pQualifiedName.equals("value")) {
			mValueList.add(mValue.toString());
			mValue = null;
		}
		
		// Cleared on every end tag; the value text is collected in mValue alone.
		mCurrentTag = null;
	}
	
	@Override
	public void characters(final char[] pChars, final int pStart, final int pLength) throws SAXException {
		// Only text inside a value element counts, untrimmed; the whitespace between elements
		// is skipped.
		if (mValue != null) {
			mValue.append(pChars, pStart, pLength);
		}
	}
}
