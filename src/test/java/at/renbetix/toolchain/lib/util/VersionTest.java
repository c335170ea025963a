/*
 * Checks Version parsing, ordering, printing and its packed integer form, then
 * ApplicationProperties reading build info from resource bundles. The two nested
 * ListResourceBundle classes are found by their binary names, the outer class name plus "$", so
 * the test can supply build info without files.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesComparesAndPrintsVersions() {
        // Missing parts default to 0, and the text after "-" becomes the qualifier.
        assertEquals(new Version(1, 2, 0, "rc"), Version.valueOf("1.2-rc"));
        assertEquals("7.0.0", Version.valueOf("7").toString());
        assertEquals("1.2.3-SNAPSHOT", Version.valueOf("1.2.3-SNAPSHOT").toString());
        // A qualifier after a lone major number is rejected, and so is a leading "v".
        assertThrows(IllegalArgumentException.class, () -> Version.valueOf("1-rc"));
        assertThrows(IllegalArgumentException.class, () -> Version.valueOf("v1.2"));
        assertNull(Version.valueOf((String) null));

        // Parts compare as numbers, so 10 sorts after 2; a qualified version sorts before the
        // plain one, and alpha before rc.
        List<String> sorted = Arrays.asList("1.10.0", "1.2.3", "1.2.3-rc", "1.2.3-alpha", "0.9").stream()
                .map(Version::valueOf).sorted().map(Version::toString).collect(Collectors.toList());
        assertEquals(Arrays.asList("0.9.0", "1.2.3-alpha", "1.2.3-rc", "1.2.3", "1.10.0"), sorted);
        assertTrue(Version.valueOf("2.0").isGreaterThan(Version.valueOf("1.99.99")));
        assertTrue(Version.valueOf("1.0-rc").isLessThan(new Version(1)));

        // Packed form: 1800107 = 180 * 10000 + 1 * 100 + 7, two decimal digits each for minor and
        // incremental.
        assertEquals("180.1.7", Version.valueOf(1800107).toString());
        assertEquals(1800107, Version.valueOf("180.1.7").toInt());
    }

    @Test
    void applicationPropertiesReadTheBuildInfoBundle() {
        // the example's build info, on the build's class path
        assertEquals(new Version(1, 0, 0), ApplicationProperties.getVersion("META-INF/coinst-app"));
        assertEquals("1", ApplicationProperties.getBuildNumber("META-INF/coinst-app"));
        assertEquals(new Date(1767225600000L), ApplicationProperties.getBuildDate("META-INF/coinst-app"));

        // the older twin's number orders minor 10 after 9
        String name = getClass().getName();
        // This getVersion returns a number, so the order is checked with ">".
        assertTrue(at.renbetix.tools.lib.util.ApplicationProperties.getVersion(name + "$V1_10_0")
                > at.renbetix.tools.lib.util.ApplicationProperties.getVersion(name + "$V1_9_0"));
    }

    /**
     * Found as the outer class name plus "$V1_9_0"; major, minor and incremental are given as
     * strings.
     */
    public static class V1_9_0 extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] { { "projectMajorVersion", "1" }, { "projectMinorVersion", "9" }, { "projectIncrementalVersion", "0" } };
        }
    }

    public static class V1_10_0 extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] { { "projectMajorVersion", "1" }, { "projectMinorVersion", "10" }, { "projectIncrementalVersion", "0" } };
        }
    }
}
