/*
 * Tests reading, editing and writing CSV files, with and without a quote character, and which
 * changes are tracked. Each read test runs its file through editWriteReadAgain, which applies the
 * same edits, writes, reads the result back and checks it, so both modes are held to one expected
 * layout. The last test fixes which edits count as data changes and how per-cell dirty checks
 * follow rows as they move.
 */
package renbetix.app.wibicon.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVTest {

    @TempDir
    Path dir;

    /**
     * Always writes k.csv in UTF-8, so each call replaces the previous content.
     */
    private File file(String pText) throws Exception {
        return Files.writeString(dir.resolve("k.csv"), pText, StandardCharsets.UTF_8).toFile();
    }

    /** liest die Datei, ändert, schreibt und liest wieder; liefert die geschriebene Datei */
    private List<String> editWriteReadAgain(CSV pCsv, char pQuote) throws Exception {
        pCsv.setColumnNames(new String[] { "a", "b", "c" });
        pCsv.setValueAt(0, 1, "Ä\"q");
        pCsv.setValueAt(3, 2, "neu"); // hinter der letzten Zeile: die Daten wachsen
        pCsv.deleteRow(1);
        // Traced for two read rows r0 and r1: setting row 3 adds rows 2 and 3, deleting row 1
        // drops r1, and this insert shifts everything down, giving empty, r0, empty and the "neu"
        // row, the four rows expected below.
        pCsv.insertEmptyRow(0);
        File vFile = dir.resolve("out.csv").toFile();
        pCsv.write(vFile);
        CSV vAgain = CSV.read(vFile, ';', pQuote);
        assertArrayEquals(new String[] { "a", "b", "c" }, vAgain.getColumnNamesDefinedInFile());
        // Read back, every row is padded to three columns with ""; r0's first cell is taken from
        // pCsv because it differs between the two modes.
        assertEquals(List.of(List.of("", "", ""), List.of(pCsv.getData().get(1).get(0), "Ä\"q", "z"), List.of("", "", ""), List.of("", "", "neu")), vAgain.getData());
        return Files.readAllLines(vFile.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void readsEditsWritesAndReadsAgainWithQuoteCharacter() throws Exception {
        // The header ends in CRLF and later lines in LF; the quoted "x;1" keeps its delimiter as
        // part of the value.
        CSV vCsv = CSV.read(file("\"A\";\"B\";\"C\"\r\n\"x;1\";\"\";\"z\"\n\"k\"\n"), ';', '"');
        assertArrayEquals(new String[] { "A", "B", "C" }, vCsv.getColumnNames());
        assertEquals(2, vCsv.getRowCount()); // kein leerer Satz aus dem letzten Zeilenumbruch
        assertEquals("x;1", vCsv.getValueAt(0, 0));
        assertEquals("", vCsv.getValueAt(0, 1));
        assertEquals("z", vCsv.getValueAt(0, "C"));
        assertNull(vCsv.getValueAt(1, 1)); // kurze Zeile
        assertNull(vCsv.getValueAt(0, "D"));
        // A null or unknown column name yields null instead of an exception.
        assertNull(vCsv.getValueAt(0, (String) null));

        List<String> vLines = editWriteReadAgain(vCsv, '"');
        // setColumnNames changed only the names that are written; the names read from the file
        // stay A, B, C.
        assertArrayEquals(new String[] { "A", "B", "C" }, vCsv.getColumnNamesDefinedInFile());
        assertEquals("\"a\";\"b\";\"c\"", vLines.get(0));
        // The quote inside the value is doubled on writing.
        assertEquals("\"x;1\";\"Ä\"\"q\";\"z\"", vLines.get(2));
    }

    @Test
    void readsEditsWritesAndReadsAgainWithoutQuoteCharacter() throws Exception {
        // '\0' turns quoting off, so the leading quote of "x stays part of the value and the empty
        // middle field reads as "".
        CSV vCsv = CSV.read(file("A;B;C\n\"x;;z\nk\n"), ';', '\0');
        assertEquals("\"x", vCsv.getValueAt(0, "A"));
        assertEquals("", vCsv.getValueAt(0, "B"));

        List<String> vLines = editWriteReadAgain(vCsv, '\0');
        // Without quoting, values are written as they are, including the quote in Ä"q.
        assertEquals(List.of("a;b;c", ";;", "\"x;Ä\"q;z", ";;", ";;neu"), vLines);
        assertThrows(FileNotFoundException.class, () -> CSV.read(dir.resolve("fehlt.csv").toFile(), ';'));
        // A null file is reported the same way as a missing one.
        assertThrows(FileNotFoundException.class, () -> CSV.read(null, ';'));
    }

    @Test
    void changedAndDirtyRules() throws Exception {
        assertFalse(new CSV().hasDataChanged());
        CSV vCsv = CSV.read(file("A;B\n1;2\n3;4\n"), ';', '\0');
        vCsv.setColumnNames(new String[] { "X", "Y" });
        vCsv.setDelimiter(',');
        vCsv.setQuoteCharacter('"');
        vCsv.setValueAt(0, 0, "1");
        // Renaming columns, changing the delimiter or quote character, and setting a value equal
        // to the old one do not count as data changes.
        assertFalse(vCsv.hasDataChanged());

        vCsv.setValueAt(1, 0, "5");
        assertTrue(vCsv.hasDataChanged());
        // isValueDirty compares a cell with the value last read or written for that row; after
        // insertEmptyRow the changed cell is found at its new index 2.
        assertTrue(vCsv.isValueDirty(1, 0, "5"));
        assertFalse(vCsv.isValueDirty(1, 1, "4"));
        vCsv.insertEmptyRow(0);
        assertTrue(vCsv.isValueDirty(2, 0, "5"));
        assertFalse(vCsv.isValueDirty(1, 0, "1"));
        assertFalse(vCsv.isValueDirty(0, 0, ""));
        // The inserted row's base value is empty, so "" is clean and "7" is dirty.
        assertTrue(vCsv.isValueDirty(0, 0, "7"));
        vCsv.deleteRow(1);
        assertTrue(vCsv.isValueDirty(1, 0, "5"));

        vCsv.write(dir.resolve("out.csv").toFile());
        // Writing makes the current data the new base.
        assertFalse(vCsv.hasDataChanged());
        assertFalse(vCsv.isValueDirty(1, 0, "5"));
        vCsv.deleteRow(0);
        // A deleted row counts as a change even though no cell value was set.
        assertTrue(vCsv.hasDataChanged());
        vCsv.write(dir.resolve("out.csv").toFile());
        vCsv.insertEmptyRow(0);
        assertTrue(vCsv.hasDataChanged());
    }
}
