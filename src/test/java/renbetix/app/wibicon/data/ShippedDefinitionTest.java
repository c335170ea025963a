/*
 * Parses the bundled definition XML with a SAX handler and checks the tree it yields: the
 * Verordnungen in file order, their attributes, Kapitel, Subkapitel, nested Kennzahlen and column
 * types. It also checks that the schema and help page of each Verordnung, and the lookup files it
 * names, can be found as resources. The second test uses that tree to create the data folders in a
 * temporary directory. It then has DataLayer report one Kennzahl's files as missing, as present
 * with a wrong header, and as valid with an interpretation. XmlGenerationTest reuses the static
 * parse method, which builds a new handler on every call.
 */
package renbetix.app.wibicon.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.WiBiCon;
import renbetix.app.wibicon.config.WiBiConConfig;

class ShippedDefinitionTest {

    /**
     * JUnit gives each test its own directory; user.home is pointed here while the configuration
     * is stored, so the configuration file lands in this directory.
     */
    @TempDir
    Path home;

    /**
     * Reads WiBiCon.DEFINITION through Resource.getAsFile and lets a new WiBiDefXmlHandler collect
     * the tree during the SAX pass; getDefinition is called only after parse has returned, so the
     * handler has seen the whole document.
     */
    static WiBiDefinition parse() throws Exception {
        WiBiDefXmlHandler vHandler = new WiBiDefXmlHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(Resource.getAsFile(WiBiCon.DEFINITION), vHandler);
        return vHandler.getDefinition();
    }

    @Test
    void handlerBuildsTheTreeOfTheShippedDefinition() throws Exception {
        WiBiDefinition vDef = parse();
        // getVersion is static, so the version read from the file is held by the class, not by the
        // returned instance.
        assertEquals("2025.1", WiBiDefinition.getVersion());
        assertEquals("Unicode", vDef.getAttributeList().get(0).getName());
        List<WiBiVerordnung> vVos = vDef.getVerordnungList();
        // The list keeps file order; index 0 and index 1 are addressed by position below and in
        // the other tests, so reordering the definition breaks them.
        assertEquals(List.of("wbv2025-176-1", "bidokvuni2019-216-2"), vVos.stream().map(WiBiVerordnung::getReferenceName).toList());
        for (WiBiVerordnung vVo : vVos) {
            // The reference name selects each Verordnung's XSD and the lower-cased Kurzbezeichnung
            // selects its help page, so renaming either in the definition needs a matching
            // resource.
            assertNotNull(Resource.getAsFile("definitions/" + vVo.getReferenceName() + ".xsd"));
            assertNotNull(Resource.getAsFile("help/" + vVo.getKurzbezeichnung().toLowerCase() + "_info.html"));
        }

        WiBiVerordnung vWbv = vVos.get(0);
        // Attribute positions are fixed by the definition: index 1 carries a time format and index
        // 2 a lookup file with a display column and the store flag.
        WiBiAttribute vLookup = vWbv.getAttributeList().get(2);
        assertEquals("iscedf13.csv", vLookup.getLookupName());
        assertEquals("Bezeichnung", vLookup.getLookupDisplayColumn());
        assertTrue(vLookup.isStoreFlagSet());
        assertEquals("HH:mm:ss", vWbv.getAttributeList().get(1).getFormat());

        WiBiKapitel vK1 = vWbv.getKapitelList().get(0), vK2 = vWbv.getKapitelList().get(1);
        assertEquals(List.of("K1A", "K1B"), vK1.getSubKapitelList().stream().map(WiBiSubKapitel::getKurzbezeichnung).toList());
        assertFalse(vK1.getSubKapitelList().get(1).isMandatory());
        WiBiKennzahl vK1A1 = vK1.getSubKapitelList().get(0).getKennzahlenList().get(0);
        // The five types follow the CSV header order used in the second test: Wissenschaftszweig,
        // Koepfe, VZAE, Stichtag, Anmerkung.
        assertEquals(List.of(WiBiColumnDef.ColumnType.STRING, WiBiColumnDef.ColumnType.INTEGER, WiBiColumnDef.ColumnType.DOUBLE,
                WiBiColumnDef.ColumnType.DATE, WiBiColumnDef.ColumnType.STRING),
                vK1A1.getColumnList().stream().map(WiBiColumnDef::getColumnType).toList());
        // Stichtag is the DATE column; XmlGenerationTest shows this output format turning the
        // dotted day.month.year input into year-month-day.
        assertEquals("yyyy-MM-dd", vK1A1.getColumnList().get(3).getDateOutputFormat());
        assertFalse(vK1A1.getColumnList().get(4).isMandatory());
        // K1B1 is data-only; in XmlGenerationTest its XML has no Interpretation element, unlike
        // K1A1.
        assertTrue(vK1.getSubKapitelList().get(1).getKennzahlenList().get(0).dataOnly());

        // Kapitel ohne Subkapitel, verschachtelte und reine Interpretations-Kennzahl
        assertTrue(vK2.getSubKapitelList().isEmpty());
        // K21 holds a nested Kennzahl K21S linked by the column Studienkennzahl; XmlGenerationTest
        // shows the child rows grouped under the parent row with the same value in that column.
        WiBiKennzahl vK21 = vK2.getKennzahlenList().get(0);
        assertEquals("K21S", vK21.getKennzahlList().get(0).getKurzbezeichnung());
        assertEquals("Studienkennzahl", vK21.getKennzahlList().get(0).getForeignKeyName());
        // K22 is interpretation-only, which is why the second test sees DataLayer report it as
        // having no data.
        assertTrue(vK2.getKennzahlenList().get(1).interpretationOnly());
        assertEquals(WiBiKapitel.KennzahlenSelectionType.SEQUENCE, vK2.getKennzahlSelectionTypen());

        WiBiVerordnung vBidok = vVos.get(1);
        assertEquals(WiBiVerordnung.SelectionType.SINGLE, vBidok.getSelectionType());
        // The Hinweis file is a resource path used as it stands, without a folder prefix.
        assertNotNull(Resource.getAsFile(vBidok.getHinweisList().get(0).getFile()));

        // jede genannte Lookup-Datei wird mitgeliefert
        assertNotNull(Resource.getAsFile("definitions/lookups/" + vLookup.getLookupName()));
        assertNotNull(Resource.getAsFile("definitions/lookups/" + vK1A1.getColumnList().get(0).getLookupName()));
        // For each Kapitel of the second Verordnung, the first lookup column of its first Kennzahl
        // must name a shipped file; get() fails the test if that Kennzahl has no lookup column.
        for (WiBiKapitel vKap : vBidok.getKapitelList())
            assertNotNull(Resource.getAsFile("definitions/lookups/" + vKap.getKennzahlenList().get(0).getColumnList().stream()
                    .filter(WiBiColumnDef::hasLookup).findFirst().get().getLookupName()));
    }

    @Test
    void createsTheFoldersOfTheDefinitionAndReportsOneKennzahlFromItsFiles() throws Exception {
        WiBiDefinition vDef = parse();
        Path vData = Files.createDirectories(home.resolve("data"));
        // The property is JVM-wide and WiBiConConfig.store writes under it, so the finally block
        // puts it back even if a call throws.
        String vUserHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // The arguments are the data path, the delimiter ';' and the quote character '\0', the
            // same keys the settings test later reads back from the stored file.
            WiBiConConfig.store(vData.toString(), ';', '\0');
            DataLayer.createFileStructur(vDef, vData.toFile());
            DataLayer.createFileStructur(vDef, vData.toFile()); // vorhandene Ordner bleiben
        } finally {
            System.setProperty("user.home", vUserHome);
        }
        // A Kapitel with Subkapitel gets one subfolder per Subkapitel (K1/K1A, K1/K1B); K2 has
        // none and gets a single folder; B1, B2 and Export sit directly under the data folder.
        for (String vDir : List.of("K1/K1A", "K1/K1B", "K2", "B1", "B2", "Export"))
            assertTrue(Files.isDirectory(vData.resolve(vDir)), vDir);

        WiBiKapitel vK1 = vDef.getVerordnungList().get(0).getKapitelList().get(0);
        WiBiKennzahl vK1A1 = vK1.getSubKapitelList().get(0).getKennzahlenList().get(0);
        // The base path names the folder of the Kennzahl's files; the writes below show the names
        // used there, K1A1.csv and K1A1_inter.txt.
        vK1A1.setBasePath(vData.resolve("K1/K1A").toFile());
        // Nothing has been written yet, so the report says the file neither exists nor is valid.
        DataInfoStruct vNone = DataLayer.reloadSingleKennzahlData(vK1A1);
        assertFalse(vNone.exists());
        assertFalse(vNone.isValid());

        // Kopfzeile in anderer Reihenfolge als definiert: vorhanden, aber ungültig
        Files.writeString(vData.resolve("K1/K1A/K1A1.csv"), "Koepfe;Wissenschaftszweig;VZAE;Stichtag;Anmerkung\n1;101;1;01.01.2025;\n");
        // After each write the CSV is read again and set on the Kennzahl before
        // reloadSingleKennzahlData reports on it.
        vK1A1.setCSV(DataLayer.getCsvData(vK1A1));
        DataInfoStruct vWrong = DataLayer.reloadSingleKennzahlData(vK1A1);
        assertTrue(vWrong.exists());
        assertFalse(vWrong.isValid());
        assertEquals(vData.resolve("K1/K1A/K1A1.csv").toString(), vWrong.getFilename());

        // The header now follows the definition's order, and a second file holds the
        // interpretation text.
        Files.writeString(vData.resolve("K1/K1A/K1A1.csv"), "Wissenschaftszweig;Koepfe;VZAE;Stichtag;Anmerkung\n101;1;1;01.01.2025;\n");
        Files.writeString(vData.resolve("K1/K1A/K1A1_inter.txt"), "Text\n");
        vK1A1.setCSV(DataLayer.getCsvData(vK1A1));
        DataInfoStruct vValid = DataLayer.reloadSingleKennzahlData(vK1A1);
        assertTrue(vValid.isValid());
        assertTrue(vValid.isInterpretationSupported());
        assertTrue(vValid.existsInterpretation());
        assertFalse(vValid.hasNoData());

        // K22 is the second Kennzahl of K2; it has no CSV, so it reports no data but still
        // supports an interpretation.
        WiBiKennzahl vK22 = vDef.getVerordnungList().get(0).getKapitelList().get(1).getKennzahlenList().get(1);
        vK22.setBasePath(vData.resolve("K2").toFile());
        DataInfoStruct vInter = DataLayer.reloadSingleKennzahlData(vK22);
        assertTrue(vInter.hasNoData());
        assertTrue(vInter.isInterpretationSupported());
        assertEquals("K22", vInter.getKennzahlKB());
    }
}
