package at.renbetix.toolchain.lib.util.xml;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents a set of (key,value) properties, the set of values to one
 * key is a list of values! The sequence of the values is the sequence given.
 *
 */
public class XMLProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(XMLProperties.class);
    /**
     * Serves as both the load source and the store target; store turns it into a File, so only
     * file: URLs can be written back.
     */
    private final URL _propertyUrl;
    /**
     * Each key holds its values in the order given; setting a key again replaces its whole list.
     */
    private final HashMap<String, List<String>> _keyValueMap;

    /**
     * Loads property file
     *
     * @param url URL of the configuration file
     * @throws IOException If an I/O error occurs
     */
    protected XMLProperties(URL url) throws SAXException, IOException {
        _propertyUrl = url;
        _keyValueMap = new HashMap<>();

        if (url == null) {
            throw new RuntimeException("File can not be null.");
        }

        try (InputStream inputStream = url.openStream()) {
            // Decoded as UTF-8 explicitly, which matches the encoding store writes, rather than
            // the platform default charset.
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource inputSource = new InputSource(reader);

            SAXParserFactory vFactory = SAXParserFactory.newInstance();
            // Secure processing makes the parser apply its processing limits to the input.
            vFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            SAXParser vParser = vFactory.newSAXParser();

            // The handler calls setProperty on this instance for each property element, so a key
            // that appears twice keeps its last list.
            vParser.parse(inputSource, new XMLPropertiesSaxHandler(this));
        } catch (ParserConfigurationException ex) {
            // Only logged, so the object is returned with an empty map.
            LOGGER.error("Parser error: {}", ex);
        }
    }

    /**
     * Create new instance from file
     *
     * @param pFile property file
     */
    public XMLProperties(File pFile) {
        // Only records the file location; nothing is read, so the map starts empty and store
        // writes just what was set since.
        if (pFile == null) {
            throw new RuntimeException("File can not be null.");
        }

        _keyValueMap = new HashMap<>();
        try {
            this._propertyUrl = pFile.toURI().toURL();
        } catch (MalformedURLException ex) {
            // Rethrown unchecked so this constructor declares no exceptions.
            throw new RuntimeException("XMLProperties error: " + ex.toString());
        }
    }

    /**
     * Loads property file
     *
     * @param url URL of the configuration file
     * @return XMLProperties object
     * @throws IOException If an I/O error occurs
     */
    public static XMLProperties load(URL url) throws IOException {
        try {
            return new XMLProperties(url);
        } catch (SAXException ex) {
            // Wrapped so callers handle one checked type for both read and parse failures.
            throw new IOException(ex);
        }
    }

    /**
     * stores properties from memory to file.
     *
     * @throws IOException        If an I/O error occurs
     * @throws URISyntaxException
     */
    public void store() throws IOException, URISyntaxException {
        // prepare string builder for writing
        StringBuilder vXML = new StringBuilder();
        vXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator"));
        vXML.append("<properties>").append(System.getProperty("line.separator"));

        // HashMap order, so the order of keys in the file is not kept across load and store; the
        // order of values within a key is kept.
        for (String vKey : this._keyValueMap.keySet()) {
            // write key
            vXML.append("  <property").append(" key=\"").append(escape(vKey)).append("\">").append(System.getProperty("line.separator"));

            // write value in a value block...
            if (this._keyValueMap.get(vKey).size() == 1) {
                // Exactly one value goes into a single value element; zero or several go into a
                // values block, which is empty for zero values.
                vXML.append("    <value>").append(escape(this._keyValueMap.get(vKey).get(0))).append("</value>").append(System.getProperty("line.separator"));
            } // ... or in multiple value blocks
            else {
                vXML.append("    <values>").append(System.getProperty("line.separator"));

                for (String vValue : this._keyValueMap.get(vKey)) {
                    vXML.append("      <value>").append(escape(vValue)).append("</value>").append(System.getProperty("line.separator"));
                }
                vXML.append("    </values>").append(System.getProperty("line.separator"));
            }
            vXML.append("  </property>").append(System.getProperty("line.separator"));
        }
        vXML.append("</properties>").append(System.getProperty("line.separator"));

        // The file is overwritten, not appended; a URL whose URI is not a file: URI fails here
        // with IllegalArgumentException.
        try (BufferedWriter vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(this._propertyUrl.toURI()), false), "UTF-8"))) {
            vWriter.write(vXML.toString());
            vWriter.flush();
        }
    }

    /**
     * Schreibt Text so ins XML, dass ihn load unverändert liest (auch '\r', das der Parser sonst
     * zu '\n' macht).
     */
    private static String escape(String pText) {
        return StringEscapeUtils.escapeXml10(pText).replace("\r", "&#13;");
    }

    /**
     *
     * Sets a new or overwrites the property-value of the given key.
     *
     * @param pKey   in property keys
     * @param pValue value to properties
     *
     */
    public void setProperty(String pKey, String... pValue) {
        // With no values given, the key maps to an empty list.
        this._keyValueMap.put(pKey, Arrays.asList(pValue));
    }

    /**
     *
     * @param pKey in property keys
     * @return first property value or null by unknown key, if there were no values to the key.
     */
    public String getProperty(String pKey) {
        // An unknown key and a key with no values both yield null; use containsKey to tell them
        // apart.
        String[] vProperties = this.getPropertyArray(pKey);

        if (vProperties == null) {
            return null;
        }

        if (vProperties.length == 0) {
            return null;
        }

        return vProperties[0];
    }

    /**
     *
     * @param pKey in property keys
     * @return property values or null by unknown key.
     */
    public String[] getPropertyArray(String pKey) {
        if (!this._keyValueMap.containsKey(pKey)) {
            return null;
        }
        // A new array on each call, so changing it leaves the map untouched.
        return this._keyValueMap.get(pKey).toArray(new String[0]);
    }

    /**
     *
     * @param pKey in the property list
     * @return true if key-value pair exists.
     */
    public boolean containsKey(String pKey) {
        return this._keyValueMap.containsKey(pKey);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal objects hash alike.
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this._propertyUrl);
        hash = 97 * hash + Objects.hashCode(this._keyValueMap);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final XMLProperties other = (XMLProperties) obj;
        if (!Objects.equals(this._propertyUrl, other._propertyUrl)) {
            return false;
        }
        if (!Objects.equals(this._keyValueMap, other._keyValueMap)) {
            return false;
        }
        return true;
    }

}
