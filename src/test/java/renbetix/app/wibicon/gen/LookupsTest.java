/*
 * Runs the lookup tools GenLookups and CheckLookups on the real lookup folder of the source tree
 * and checks the files they write and what they print to System.err. Each test snapshots the
 * folder first and has it written back afterwards. The generator test also expects its output to
 * equal the committed files, so those files must be kept in step with the data the tool reads.
 */
package renbetix.app.wibicon.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Die Werkzeuge lesen und schreiben relativ zum Projektverzeichnis; die Lookups werden danach wiederhergestellt. */
class LookupsTest {

    /**
     * A relative path, so the tests find the files only when run from the project directory.
     */
    private static final Path LOOKUPS = Path.of("src/main/non-packaged-resources/definitions/lookups");

    private Map<Path, String> mCommitted;

    /**
     * A TreeMap keyed by path gives a stable order, and two snapshots compare with equals,
     * contents included.
     */
    private static Map<Path, String> lookups() throws Exception {
        Map<Path, String> vFiles = new TreeMap<>();
        try (Stream<Path> vList = Files.list(LOOKUPS)) {
            for (Path vFile : vList.toList()) {
                vFiles.put(vFile, Files.readString(vFile, StandardCharsets.UTF_8));
            }
        }
        return vFiles;
    }

    @BeforeEach
    void remember() throws Exception {
        mCommitted = lookups();
    }

    @AfterEach
    void restore() throws Exception {
        // Deleting every present file first also removes files a tool added; the snapshot is then
        // written back as UTF-8.
        for (Path vFile : lookups().keySet()) {
            Files.delete(vFile);
        }
        for (Map.Entry<Path, String> vEntry : mCommitted.entrySet()) {
            Files.writeString(vEntry.getKey(), vEntry.getValue(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> lines(String pName) throws Exception {
        return Files.readAllLines(LOOKUPS.resolve(pName), StandardCharsets.UTF_8);
    }

    @Test
    void genLookupsFiltersByYearAndWritesOneFilePerDomain() throws Exception {
        GenLookups.main(new String[0]);

        // Regenerating must reproduce every committed file exactly, including files not checked
        // line by line below.
        assertEquals(mCommitted, lookups());
        // ref_codes.csv: 4 endet mit JAHRBIS 2025, 5 beginnt mit JAHRVON 2026
        assertEquals(List.of("Wert;Bezeichnung", "1;Österreich", "2;EU, ohne Österreich", "3;Drittstaaten"), lines("staatsangehoerigkeit.csv"));
        // 9 beginnt mit JAHRVON 2025, 11 endet mit JAHRBIS 2026; numerisch sortiert
        assertEquals(List.of("Wert;Bezeichnung", "9;Gastprofessor/inn/en", "11;Universitätsprofessor/inn/en", "14;Dozent/inn/en", "21;Projektmitarbeiter/innen"), lines("verwendung.csv"));
        // Each file starts with the header Wert;Bezeichnung, followed by one line per value.
        assertEquals(List.of("Wert;Bezeichnung", "F;Frauen", "M;Männer"), lines("geschlecht.csv"));
        // Five lines: the header and four groups.
        assertEquals(5, lines("altersgruppe.csv").size());
    }

    @Test
    void checkLookupsReportsValueMissingInXsd() throws Exception {
        // The first run on the committed files must print nothing; the second runs after value 12
        // has been appended, which the schema enum lacks.
        PrintStream vErr = System.err;
        ByteArrayOutputStream vClean = new ByteArrayOutputStream();
        ByteArrayOutputStream vMismatch = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(vClean, true, StandardCharsets.UTF_8));
            CheckLookups.main(new String[0]);
            // This changes a committed file; restore writes it back after the test.
            Files.writeString(LOOKUPS.resolve("verwendung.csv"), "12;Neu\n", StandardOpenOption.APPEND);
            System.setErr(new PrintStream(vMismatch, true, StandardCharsets.UTF_8));
            CheckLookups.main(new String[0]);
        } finally {
            // The original stream is put back even if a tool throws, because System.err is shared
            // by the whole JVM.
            System.setErr(vErr);
        }
        assertEquals("", vClean.toString(StandardCharsets.UTF_8));
        assertTrue(vMismatch.toString(StandardCharsets.UTF_8).contains("value '12' not found in enum"), vMismatch.toString(StandardCharsets.UTF_8));
    }
}
