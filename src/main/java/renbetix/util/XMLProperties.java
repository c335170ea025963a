/*
 * Keeps string keys mapped to ordered lists of string values and reads or writes them as XML,
 * where each property element holds either one value element or a values element wrapping several.
 * The URL constructor reads the XML as UTF-8 with a SAX parser; XMLPropertiesSaxHandler collects
 * each property's values and calls setProperty once per finished property element. The File
 * constructor starts empty and only records the target, so setProperty followed by store creates
 * the file. store writes the map back to the location behind the same URL, so it needs one of
 * those two constructors.
 */
package renbetix.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLProperties {
	
	protected URL mPropertyUrl = null;
	protected HashMap<String, List<String>> mKeyValueMap = null;
	
	/**
	 * Reads the properties from the given URL; parser errors are printed to stderr.
	 */
	protected XMLProperties(final URL pUrl) throws SAXException, IOException {
		mPropertyUrl = pUrl;
		// The map must exist before parsing, because the handler fills it through setProperty
		// while the parse runs.
		mKeyValueMap = new HashMap<String, List<String>>();
		
		if (pUrl == null) throw new RuntimeException("File can not be null.");
		
		// create parser
		try {
			InputStream inputStream = pUrl.openStream();
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			InputSource inputSource = new InputSource(reader);
			
			SAXParserFactory vFactory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			vFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			vFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			vFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser vParser = vFactory.newSAXParser();
			vParser.parse(inputSource, new XMLPropertiesSaxHandler(this));
		} catch (Exception e) {
			// Every failure, including one from opening the URL, ends here, so the constructor
			// returns normally with only the properties completed before the error.
			System.err.println("Parser error: " + e.toString());
		}
	}
	
	/**
	 * Creates empty properties that are stored to the given file.
	 */
	public XMLProperties(final File pFile) {
		
		if (pFile == null) throw new RuntimeException("File can not be null.");
		
		mKeyValueMap = new HashMap<String, List<String>>();
		
		try {
			mPropertyUrl = pFile.toURI().toURL();
		} catch (MalformedURLException ex) {
			System.err.println("XMLProperties error: " + ex.toString());
		}
	}
	
	public XMLProperties() {
		mKeyValueMap = new HashMap<String, List<String>>();
	}
	
	public static XMLProperties load(final URL pUrl) throws SAXException, IOException {
		return new XMLProperties(pUrl);
	}
	
	public void store() throws IOException, URISyntaxException {
		// create xml content
		StringBuffer vXML = new StringBuffer();
		vXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator"));
		vXML.append("<properties>").append(System.getProperty("line.separator"));
		// HashMap iteration order decides the element order in the file, so it need not match
		// insertion order.
		for (String vKey : mKeyValueMap.keySet()) {
			vXML.append("  <property").append(" key=\"").append(escape(vKey)).append("\">")
				.append(System.getProperty("line.separator"));
			// Only exactly one value uses the short form; a key set with no values is written as
			// an empty values element, reads back as an empty list, and getProperty then returns
			// null.
			if (mKeyValueMap.get(vKey).size() == 1) {
				vXML.append("    <value>").append(escape(mKeyValueMap.get(vKey).get(0))).append("</value>")
					.append(System.getProperty("line.separator"));
			} else {
				vXML.append("    <values>").append(System.getProperty("line.separator"));
				for (String vValue : mKeyValueMap.get(vKey)) {
					vXML.append("      <value>").append(escape(vValue)).append("</value>")
						.append(System.getProperty("line.separator"));
				}
				vXML.append("    </values>").append(System.getProperty("line.separator"));
			}
			vXML.append("  </property>").append(System.getProperty("line.separator"));
		}
		vXML.append("</properties>").append(System.getProperty("line.separator"));
		
		// write to file
		BufferedWriter vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
			new File(mPropertyUrl.toURI()), false), "UTF-8"));
		// The file is overwritten, not appended to, in UTF-8 to match the declared header; new
		// File(URI) accepts only file URLs.
		vWriter.write(vXML.toString());
		vWriter.flush();
		vWriter.close();
		vWriter = null;
	}
	
	/**
	 * Writes text into the XML so that load reads it back unchanged (also '\r', which the parser
	 * would otherwise turn into '\n').
	 */
	private static String escape(final String pText) {
		return StringEscapeUtils.escapeXml10(pText).replace("\r", "&#13;");
	}
	
	public void setProperty(final String pKey, final String... pValue) {
		// Any earlier list for the key is replaced, not extended.
		mKeyValueMap.put(pKey, new ArrayList<String>());
		for (String vValue : pValue) {
			mKeyValueMap.get(pKey).add(vValue);
		}
	}
	
	public String getProperty(final String pKey) {
		String[] vProperties = getPropertyArray(pKey);
		if (vProperties == null) return null;
		// An empty value list yields null just like a missing key; containsKey tells the two cases
		// apart.
		if (vProperties.length == 0) return null;
		return vProperties[0];
	}
	
	public String[] getPropertyArray(final String pKey) {
		if (!mKeyValueMap.containsKey(pKey)) return null;
		// Returns a new array, so changes to it do not reach the stored list.
		return mKeyValueMap.get(pKey).toArray(new String[] {});
	}
	
	public boolean containsKey(final String pKey) {
		return mKeyValueMap.containsKey(pKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XMLProperties)) return false;
		// Only the key/value map is compared, not the URL; lists match when they hold equal values
		// in the same order, and hashCode uses the same map so both stay consistent.
		return mKeyValueMap.equals(((XMLProperties) obj).mKeyValueMap);
	}

	@Override
	public int hashCode() {
		return mKeyValueMap.hashCode();
	}
	
}
