/*
 * Checks how Resource finds the application home and resolves resource names. A file under the
 * home's resources folder wins over the class path. Class loaders added later are searched for
 * names that nothing else provides. The test writes into the real application home and deletes
 * that file in finally, so a failed assertion leaves no stray file.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceTest {

    @TempDir
    Path tmp;

    @Test
    void findsApplicationFilesFirstThenClassLoaders() throws Exception {
        // classes run from target/classes, so the application home is target/
        assertEquals(new File("target").getCanonicalFile(), Resource.getApplicationHome().getCanonicalFile());
        // The class of the same name in the tools.lib.util package reports the same home.
        assertEquals(new File("target").getCanonicalFile(), at.renbetix.tools.lib.util.Resource.getApplicationHome().getCanonicalFile());

        String name = "META-INF/coinst-app.properties";
        // Before the home file exists, the URL comes from the test's class loader.
        assertEquals(getClass().getClassLoader().getResource(name), Resource.getAsUrl(name));
        File home = new File(Resource.getApplicationHome(), "resources/" + name);
        home.getParentFile().mkdirs();
        Files.writeString(home.toPath(), "projectVersion=9");
        try {
            // Once the file exists under resources/, it takes precedence over the class path copy.
            assertEquals(home.toURI().toURL(), Resource.getAsUrl(name));
            assertEquals(home, Resource.getAsFile(name));
        } finally {
            home.delete();
        }

        Files.writeString(tmp.resolve("nur-hier.txt"), "x");
        // Not found yet, because the temporary directory is on no class path.
        assertNull(Resource.getAsUrl("nur-hier.txt"));
        Resource.addClassLoader(new URLClassLoader(new URL[] { tmp.toUri().toURL() }));
        assertEquals(tmp.resolve("nur-hier.txt").toUri().toURL(), Resource.getAsUrl("nur-hier.txt"));
        // Found as a URL through the added loader, while getAsFile still returns null for it.
        assertNull(Resource.getAsFile("nur-hier.txt"));
    }
}
