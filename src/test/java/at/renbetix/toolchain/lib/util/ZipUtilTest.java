/*
 * Tests ZipUtil against archives built on the fly in a temporary folder. It checks that a zip is
 * told apart from other and missing files, that files and empty folders are unpacked, and that an
 * entry whose path leads outside the target folder is refused.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

    @TempDir
    Path tmp;

    /**
     * Writes one entry per name and uses the name itself as the content, so each unpacked file can
     * be checked against its own path; a name ending in "/" becomes a folder entry with no data.
     */
    private File zip(String name, String... entries) throws IOException {
        File zip = tmp.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void unzipsAndTellsAZipFromAnotherFile() throws IOException {
        File zip = zip("a.zip", "dir/b.txt", "c.txt", "x/y/");
        File text = tmp.resolve("x.txt").toFile();
        Files.writeString(text.toPath(), "kein zip");
        assertTrue(ZipUtil.isZipFile(zip));
        assertFalse(ZipUtil.isZipFile(text));
        // A file that does not exist counts as not a zip rather than causing an exception.
        assertFalse(ZipUtil.isZipFile(tmp.resolve("fehlt.zip").toFile()));

        File out = Files.createDirectory(tmp.resolve("out")).toFile();
        ZipUtil.unzip(zip, out);
        assertEquals("dir/b.txt", Files.readString(out.toPath().resolve("dir/b.txt")));
        assertEquals("c.txt", Files.readString(out.toPath().resolve("c.txt")));
        assertTrue(new File(out, "x/y").isDirectory());
        // The archive must not still be reported open after unzip returns.
        assertFalse(FileUtilTest.isOpen(zip));
    }

    @Test
    void rejectsEntriesOutsideTheTarget() throws IOException {
        // "../evil.txt" resolves one level above out, which is straight into tmp.
        File zip = zip("evil.zip", "../evil.txt");
        File out = Files.createDirectory(tmp.resolve("out")).toFile();
        assertThrows(IOException.class, () -> ZipUtil.unzip(zip, out));
        // Confirms that no file landed at that outside location.
        assertFalse(tmp.resolve("evil.txt").toFile().exists());
    }
}
