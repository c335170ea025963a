/*
 * Checks FileUtil's reading, writing, searching, copying and deleting on trees built in a per-test
 * temporary directory, plus readByLine of the same-named class in the tools.lib.util package and
 * PropertyUtil.load. write creates parent directories first, so one call can lay out a nested
 * file. isOpen compares the process's open file descriptors with a file to confirm it was closed;
 * it relies on /proc and works only on Linux.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path tmp;

    private File write(String path, String text) throws Exception {
        File file = tmp.resolve(path).toFile();
        file.getParentFile().mkdirs();
        FileUtil.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void readsWritesFindsCopiesAndDeletes() throws Exception {
        // Includes one empty line and one line of two spaces to show how blank lines are handled.
        File a = write("src/a.txt", "eins\n\n  \nzwei");
        write("src/sub/b.txt", "Größe");
        write("src/sub/c.log", "x");
        assertEquals("Größe", FileUtil.read(tmp.resolve("src/sub/b.txt").toFile(), StandardCharsets.UTF_8));
        assertArrayEquals(new String[] { "eins", "", "  ", "zwei" }, FileUtil.readByLine(a));
        // With true, both the empty and the whitespace-only line are dropped.
        assertArrayEquals(new String[] { "eins", "zwei" }, FileUtil.readByLine(a, true));

        File src = tmp.resolve("src").toFile();
        FileUtil.Finder txt = FileUtil.findFiles(src, "glob:**/*.txt", "glob:**/sub/*");
        assertEquals(1, txt.getNumMatched());
        assertEquals(1, txt.getNumIgnored());
        assertEquals(a, txt.getMatchedFiles().get(0));
        // The regex is applied to file names and the result is the directories holding a match:
        // src has a.txt, and sub has b.txt and c.log.
        FileUtil.Finder dirs = FileUtil.findDirectories(src, "regex:.*\\.(log|txt)");
        assertEquals(Set.of(src, new File(src, "sub")), new HashSet<>(dirs.getMatchedFiles()));
        assertEquals(2, dirs.getNumMatched());
        assertEquals(3, FileUtil.findAll(src, "glob:**").getNumMatched());
        assertFalse(FileUtil.findAll(src, "glob:**/*.xml").matches());

        File copy = tmp.resolve("copy").toFile();
        FileUtil.copy(src, copy);
        // contains looks only at the directory's direct entries: c.log is in copy/sub but not
        // directly in copy.
        assertTrue(FileUtil.contains(new File(copy, "sub"), "c.log"));
        assertFalse(FileUtil.contains(copy, "c.log"));
        // A plain file passed as the directory is rejected.
        assertThrows(IllegalArgumentException.class, () -> FileUtil.contains(a, "x"));
        FileUtil.delete(copy);
        assertFalse(copy.exists());

        // Only the last extension is removed.
        assertEquals("a.tar", FileUtil.getNameWithoutExtension(new File("a.tar.gz")));
        // The two parts are joined with the platform's separator.
        assertEquals(new File("x" + File.separator + "y"), FileUtil.concat("x", "y"));
    }

    /** True while this process holds the file open (Linux: /proc/self/fd). */
    static boolean isOpen(File file) throws IOException {
        // Each entry is a link to an open file, and getCanonicalPath resolves it to the target so
        // it can be compared with the file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
        }
        return false;
    }

    @Test
    void olderTwinReadsLinesAndClosesTheFile() throws Exception {
        File a = write("a.txt", "eins\n\nzwei");
        // With true, the class in the other package also drops the blank line, and the file must
        // be closed once it returns.
        assertArrayEquals(new String[] { "eins", "zwei" }, at.renbetix.tools.lib.util.FileUtil.readByLine(a, true));
        assertFalse(isOpen(a));
    }

    @Test
    void propertyUtilLoadsAPropertiesFile() throws Exception {
        Properties props = PropertyUtil.load(write("a.properties", "# Kommentar\nname = wibicon\nleer=\n"));
        assertEquals("wibicon", props.getProperty("name"));
        assertEquals("", props.getProperty("leer"));
        // The comment line is skipped, leaving two keys; "leer=" gives an empty string, not null.
        assertEquals(2, props.size());
    }
}
