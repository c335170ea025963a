/*
 * Checks StringUtil's small text helpers against literal inputs and expected outputs, and that the
 * same-named class in the tools.lib.util package indents the same way.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void formatsJoinsQuotesReadsAndExtracts() throws Exception {
        assertEquals("    x=1", StringUtil.indent(4, "x=%d", 1));
        assertEquals("x", StringUtil.indent(0, "x"));
        assertEquals("abc", StringUtil.concat("a", "b", "c"));
        assertEquals("1, 2", StringUtil.concat(", ", Arrays.asList(1, 2)));
        // A null array gives null rather than an empty string.
        assertNull(StringUtil.concat(", ", (String[]) null));
        assertEquals("\"5\"", StringUtil.quote(5));
        // A non-null first argument, even an empty one, makes ifNotNull join the rest; null gives
        // an empty string.
        assertEquals("ab", StringUtil.ifNotNull("", "a", "b"));
        assertEquals("", StringUtil.ifNotNull(null, "a", "b"));
        // CRLF becomes a plain newline and the final line end is dropped.
        assertEquals("zwei\nZeilen", StringUtil.fromInputStream(
                new ByteArrayInputStream("zwei\r\nZeilen\n".getBytes(StandardCharsets.UTF_8))));
        assertEquals("1.2", StringUtil.extract("wibicon-1.2.zip", "wibicon-(.*)\\.zip"));
        // The pattern must match the whole string, so a leading "x-" gives null.
        assertNull(StringUtil.extract("x-wibicon-1.2.zip", "wibicon-(.*)\\.zip"));
        assertEquals("    x=1", at.renbetix.tools.lib.util.StringUtil.indent(4, "x=%d", 1));
    }
}
