/*
 * Checks that XMLProperties stores and reloads markup characters, quotes, CRLF breaks, a lone
 * space and a long string unchanged as separate values of one key, and that it reads a file
 * written by hand.
 */
package renbetix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLPropertiesTest {

    @TempDir
    Path tmp;

    @Test
    void keepsAnyTextAsOneValue() throws Exception {
        File file = tmp.resolve("alt.xml").toFile();
        XMLProperties props = new XMLProperties(file);
        props.setProperty("a&b", "a & b < c", "\"x\" 'y'", "Zeile 1\r\nZeile 2", " ", "x".repeat(20000));
        props.store();
        assertEquals(props, XMLProperties.load(file.toURI().toURL()));

        // The hand-written file uses &amp; and non-ASCII letters, and load must turn them into one
        // unescaped value.
        Files.writeString(file.toPath(), "<properties><property key=\"firma\"><value>Müller &amp; Söhne</value></property></properties>");
        assertArrayEquals(new String[] { "Müller & Söhne" }, XMLProperties.load(file.toURI().toURL()).getPropertyArray("firma"));
    }
}
