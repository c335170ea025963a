/*
 * Tests the definition XML handler and DataLayer.loadData. The handler must attach each parsed
 * element to the element that encloses it. loadData must find a CSV per data kennzahl under
 * data/<kapitel>/[<subkapitel>/]<kennzahl>.csv, plus an optional <kennzahl>_inter.txt. For each
 * kennzahl it must report whether the file exists, whether its columns match the definition and
 * whether an interpretation exists, and it must attach a CSV even when the file is missing.
 */
package renbetix.app.wibicon.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;

class DataLayerTest {

    /**
     * Kapitel K1 holds KZ3 (columns A, B, with interpretation) directly, and KZ1 (A, B) and KZ2
     * (A) inside subkapitel S1; the second test gives each of them a different file situation.
     */
    private static final String DEFINITION = "<definitionen><version>1</version>"
        + "<verordnung kurzbezeichnung='V' name='V' selectionType='single' refName='wbv2025-176-1'>"
        + "<kapitel kurzbezeichnung='K1' name='K1' kennzahlenSelectionType='none'>"
        + "<kennzahl kurzbezeichnung='KZ3' name='KZ3' daten='true' interpretation='true'><column kurzbezeichnung='A'/><column kurzbezeichnung='B'/></kennzahl>"
        + "<subkapitel kurzbezeichnung='S1' name='S1'>"
        + "<kennzahl kurzbezeichnung='KZ1' name='KZ1' daten='true'><column kurzbezeichnung='A'/><column kurzbezeichnung='B'/></kennzahl>"
        + "<kennzahl kurzbezeichnung='KZ2' name='KZ2' daten='true'><column kurzbezeichnung='A'/></kennzahl>"
        + "</subkapitel>"
        + "</kapitel></verordnung></definitionen>";

    @TempDir
    Path home;

    @Test
    void handlerAttachesEachElementToTheOneThatEnclosesIt() throws Exception {
        // KZ1 sits inside S1 and KZ2 directly in K1; attribute A sits inside the verordnung and B
        // at the root.
        String vXml = "<definitionen><verordnung kurzbezeichnung='V' name='V' selectionType='single'>"
            + "<kapitel kurzbezeichnung='K1' name='K1' kennzahlenSelectionType='none'>"
            + "<subkapitel kurzbezeichnung='S1' name='S1'><kennzahl kurzbezeichnung='KZ1' name='KZ1'/></subkapitel>"
            + "<kennzahl kurzbezeichnung='KZ2' name='KZ2'/></kapitel>"
            + "<attribute name='A'/></verordnung><attribute name='B'/></definitionen>";
        WiBiDefXmlHandler vHandler = new WiBiDefXmlHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(vXml.getBytes(StandardCharsets.UTF_8)), vHandler);
        WiBiVerordnung vVerordnung = vHandler.getDefinition().getVerordnungList().get(0);
        WiBiKapitel vK1 = vVerordnung.getKapitelList().get(0);
        // KZ1 must not also appear in the kapitel's own list.
        assertEquals(List.of("KZ2"), vK1.getKennzahlenList().stream().map(WiBiKennzahl::getKurzbezeichnung).toList());
        assertEquals(1, vK1.getSubKapitelList().get(0).getKennzahlenList().size());
        assertEquals(List.of("A"), vVerordnung.getAttributeList().stream().map(WiBiAttribute::getName).toList());
        // An attribute at the root belongs to the definition itself.
        assertEquals(List.of("B"), vHandler.getDefinition().getAttributeList().stream().map(WiBiAttribute::getName).toList());
    }

    @Test
    void loadsDataOfEachKennzahlIncludingMissingAndMismatchedFiles() throws Exception {
        WiBiDefXmlHandler vHandler = new WiBiDefXmlHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(DEFINITION.getBytes(StandardCharsets.UTF_8)), vHandler);
        WiBiDefinition vDefinition = vHandler.getDefinition();
        // createDirectories returns home/data/K1/S1, and the two getParent calls give home/data.
        Path vData = Files.createDirectories(home.resolve("data/K1/S1")).getParent().getParent();
        Files.writeString(vData.resolve("K1/S1/KZ1.csv"), "\"A\";\"B\"\n\"1\";\"x\"\n\"2\";\"y\"\n");
        // KZ3's header lists B before A, the reverse of the definition.
        Files.writeString(vData.resolve("K1/KZ3.csv"), "\"B\";\"A\"\n\"b\";\"a\"\n");
        // Interpretation text for KZ3; no data file is written for KZ2.
        Files.writeString(vData.resolve("K1/KZ3_inter.txt"), "Text\n");

        String vUserHome = System.getProperty("user.home");
        // user.home points at the temporary folder so WiBiConConfig.store writes its settings
        // there; the finally block restores it for the rest of the JVM.
        System.setProperty("user.home", home.toString());
        DataInfo vInfo;
        try {
            WiBiConConfig.store(vData.toString(), ';', '"');
            // loadData runs while user.home still points at the temporary folder, after the
            // settings with ';' and '"' have been stored.
            vInfo = DataLayer.loadData(vData.toFile(), vDefinition);
        } finally {
            System.setProperty("user.home", vUserHome);
        }

        List<DataInfoStruct> vList = vInfo.getDataInfoList();
        // The list is ordered KZ1, KZ2, KZ3, although KZ3 comes first in the XML.
        assertEquals(List.of("KZ1", "KZ2", "KZ3"), vList.stream().map(DataInfoStruct::getKennzahlKB).toList());
        assertEquals(List.of(true, false, true), vList.stream().map(DataInfoStruct::exists).toList());
        // KZ3 exists but is not valid because its columns are in another order; the missing KZ2 is
        // not valid either.
        assertEquals(List.of(true, false, false), vList.stream().map(DataInfoStruct::isValid).toList());
        assertEquals(List.of(false, false, true), vList.stream().map(DataInfoStruct::existsInterpretation).toList());

        WiBiSubKapitel vSub = vDefinition.getVerordnungList().get(0).getKapitelList().get(0).getSubKapitelList().get(0);
        CSV vKz1 = vSub.getKennzahlenList().get(0).getCSV();
        assertEquals(2, vKz1.getRowCount());
        assertEquals("y", vKz1.getValueAt(1, "B"));
        // Loading a file does not count as a change.
        assertFalse(vKz1.hasDataChanged());

        CSV vKz2 = vSub.getKennzahlenList().get(1).getCSV();
        assertEquals(0, vKz2.getRowCount());
        // For the missing file, an empty CSV takes its column names from the definition.
        assertArrayEquals(new String[] { "A" }, vKz2.getColumnNames());

        WiBiKennzahl vKz3 = vDefinition.getVerordnungList().get(0).getKapitelList().get(0).getKennzahlenList().get(0);
        assertArrayEquals(new String[] { "A", "B" }, vKz3.getCSV().getColumnNames());
        // getColumnNames follows the definition, while getColumnNamesDefinedInFile keeps the
        // file's order.
        assertArrayEquals(new String[] { "B", "A" }, vKz3.getCSV().getColumnNamesDefinedInFile());
        assertTrue(vKz3.getInterpretation().getContent().startsWith("Text"));
    }
}
