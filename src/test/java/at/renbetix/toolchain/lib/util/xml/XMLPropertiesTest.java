/*
 * Tests XMLProperties, which keeps keys with zero, one or more values in an XML file. A round trip
 * through store and load must keep every value, including markup characters, line breaks, a lone
 * space and long text. It must also match a file written by renbetix.util.XMLProperties, while
 * damaged XML must fail with IOException.
 */
package at.renbetix.toolchain.lib.util.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLPropertiesTest {

    @TempDir
    Path tmp;

    @Test
    void storesAndLoadsMultiValuedKeys() throws Exception {
        File file = tmp.resolve("p.xml").toFile();
        XMLProperties props = new XMLProperties(file);
        props.setProperty("pfad", "a", "b");
        props.setProperty("name", "wibicon");
        // A key set with no values still exists after loading, yet getProperty returns null for
        // it.
        props.setProperty("leer");
        props.store();

        XMLProperties loaded = XMLProperties.load(file.toURI().toURL());
        assertArrayEquals(new String[] { "a", "b" }, loaded.getPropertyArray("pfad"));
        // getProperty returns the first of several values.
        assertEquals("a", loaded.getProperty("pfad"));
        assertEquals("wibicon", loaded.getProperty("name"));
        assertTrue(loaded.containsKey("leer"));
        assertNull(loaded.getProperty("leer"));
        // A missing key gives null, not an empty array.
        assertNull(loaded.getPropertyArray("fehlt"));
        // equals compares the loaded content with what was stored.
        assertEquals(props, loaded);

        loaded.setProperty("name", "neu");
        // loaded was read through a URL, yet store writes back to the same file, as the reload
        // shows.
        loaded.store();
        assertEquals("neu", XMLProperties.load(file.toURI().toURL()).getProperty("name"));

        // The XML is cut off inside an attribute.
        Files.writeString(file.toPath(), "<properties><property key=");
        assertThrows(IOException.class, () -> XMLProperties.load(file.toURI().toURL()));
    }

    @Test
    void keepsAnyTextAsOneValue() throws Exception {
        File file = tmp.resolve("text.xml").toFile();
        XMLProperties props = new XMLProperties(file);
        String vLong = "x".repeat(20000);
        // One key holds markup characters, CRLF, a single space and 20000 characters, which must
        // come back unchanged as four separate values.
        props.setProperty("a&b", "a & b < c", "Zeile 1\r\nZeile 2", " ", vLong);
        props.store();
        assertEquals(props, XMLProperties.load(file.toURI().toURL()));

        // In a hand-written file the entity is decoded and the umlauts are read as UTF-8, which is
        // what Files.writeString uses.
        Files.writeString(file.toPath(), "<properties><property key=\"firma\"><value>Müller &amp; Söhne</value></property></properties>");
        assertArrayEquals(new String[] { "Müller & Söhne" }, XMLProperties.load(file.toURI().toURL()).getPropertyArray("firma"));
    }

    @Test
    void olderTwinStoresAndLoadsTheSameFile() throws Exception {
        File file = tmp.resolve("alt.xml").toFile();
        renbetix.util.XMLProperties props = new renbetix.util.XMLProperties(file);
        props.setProperty("pfad", "a", "b");
        props.setProperty("name", "wibicon");
        props.store();

        URL url = file.toURI().toURL();
        renbetix.util.XMLProperties loaded = renbetix.util.XMLProperties.load(url);
        assertArrayEquals(new String[] { "a", "b" }, loaded.getPropertyArray("pfad"));
        assertEquals("wibicon", loaded.getProperty("name"));
        assertEquals(props, loaded);
        // The file written by renbetix.util.XMLProperties loads in this class too, with its second
        // value intact.
        assertEquals("b", XMLProperties.load(url).getPropertyArray("pfad")[1]);
    }
}
