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
		}
	}
	
	@Override
	public void endElement(final String pNamespaceURI, final String pLocalName, final String pQualifiedName) throws SAXException {
		if (pQualifiedName.equals("property")) {
			mProperties.setProperty(mCurrentKey, mValueList.toArray(new String[] {}));
			mCurrentKey = null;
		}
		
		// Cleared on every end tag, so text after a closing value tag is not collected.
		mCurrentTag = null;
	}
	
	@Override
	public void characters(final char[] pChars, final int pStart, final int pLength) throws SAXException {
		if (mCurrentTag == null) return;
		String vCurrValue = new String(pChars, pStart, pLength);
		// Whitespace-only chunks are dropped. Other text is kept untrimmed.
		if (vCurrValue.trim().equals("")) return;
		
		if (mCurrentTag.equals("value")) {
			mValueList.add(vCurrValue);
		}
	}
}
