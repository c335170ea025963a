/*
 * Builds Kennzahl and Kapitel XML from the shipped templates with CSV data held in memory,
 * compares it with expected strings, and then runs XMLGenerator end to end against a temporary
 * data folder. Each test takes a new tree from ShippedDefinitionTest.parse, so CSV set on a
 * Kennzahl in one test is not seen by another. Expected XML is compared after compact has removed
 * the whitespace between tags, so template indentation does not matter. The generator test covers
 * the export file name, schema validation of a good file and of a broken one, and a missing XSLT.
 */
package renbetix.app.wibicon.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;
import renbetix.app.wibicon.xml.XMLGenerator;

/** Die Regeln unter "XML generieren": WiBiKennzahl.toXML mit den mitgelieferten Templates und XMLGenerator. */
class XmlGenerationTest {

    /**
     * Read once for the class; toXML gets this folder to find its templates.
     */
    private static final File TEMPLATES = Resource.getAsFile("definitions/templates");

    @TempDir
    Path home;

    /**
     * Builds a CSV from ';'-separated strings: the first becomes the column names and string n
     * becomes row n - 1. The limit -1 in split keeps trailing empty fields, so
     * "102;12;10,5;31.12.2024;" yields five values, the last one empty, instead of four. With only
     * a header string the CSV has no rows.
     */
    private static CSV csv(String... pRows) {
        CSV vCsv = new CSV();
        for (int row = 0; row < pRows.length; row++) {
            String[] vValues = pRows[row].split(";", -1);
            if (row == 0)
                vCsv.setColumnNames(vValues);
            // The row > 0 test in the loop condition makes the header string add no data row.
            for (int col = 0; row > 0 && col < vValues.length; col++)
                vCsv.setValueAt(row - 1, col, vValues[col]);
        }
        return vCsv;
    }

    /** das XML ohne Leerraum zwischen den Elementen */
    private static String compact(String pXml) {
        // Removes whitespace only between '>' and '<', so text inside elements is kept.
        return pXml.replaceAll(">\\s+<", "><").trim();
    }

    @Test
    void kennzahlFillsRowsAndNestedRowsByForeignKeyReformatsDatesDropsEmptyOptionalColumnsAndNilsNoRows() throws Exception {
        WiBiDefinition vDef = ShippedDefinitionTest.parse();
        WiBiVerordnung vWbv = vDef.getVerordnungList().get(0);
        WiBiKennzahl vK21 = vWbv.getKapitelList().get(1).getKennzahlenList().get(0);
        vK21.setCSV(csv("Studienkennzahl;Bezeichnung;Ausbildungsfeld", "UV033;Informatik;0613", "UV066;Physik;0533"));
        // The child rows come out of key order (UV033, UV066, UV033); the expected XML gathers
        // both UV033 rows under the UV033 parent, in the order of the child CSV.
        vK21.getKennzahlList().get(0).setCSV(csv("Studienkennzahl;Semester;Anzahl", "UV033;2024W;120", "UV066;2024W;40", "UV033;2025S;110"));
        WiBiKennzahlInterpretation vText = new WiBiKennzahlInterpretation(null);
        // In the expected output '&' is escaped, <b> stays markup while <i> becomes escaped text,
        // the inner line break becomes <br/>, and the trailing one adds nothing.
        vText.setContent("A & <b>fett</b>" + System.lineSeparator() + "<i>B</i>" + System.lineSeparator());
        vK21.setInterpretation(vText);
        assertEquals("<K21><Studium>"
                + "<Zeile><Studienkennzahl>UV033</Studienkennzahl><Bezeichnung>Informatik</Bezeichnung><Ausbildungsfeld>0613</Ausbildungsfeld>"
                + "<Semester><Zeile><Studienkennzahl>UV033</Studienkennzahl><Semester>2024W</Semester><Anzahl>120</Anzahl></Zeile>"
                + "<Zeile><Studienkennzahl>UV033</Studienkennzahl><Semester>2025S</Semester><Anzahl>110</Anzahl></Zeile></Semester></Zeile>"
                + "<Zeile><Studienkennzahl>UV066</Studienkennzahl><Bezeichnung>Physik</Bezeichnung><Ausbildungsfeld>0533</Ausbildungsfeld>"
                + "<Semester><Zeile><Studienkennzahl>UV066</Studienkennzahl><Semester>2024W</Semester><Anzahl>40</Anzahl></Zeile></Semester></Zeile>"
                + "</Studium><Interpretation>A &amp; <b>fett</b><br/>&lt;i&gt;B&lt;/i&gt;</Interpretation></K21>", compact(vK21.toXML(TEMPLATES)));

        WiBiKennzahl vK1A1 = vWbv.getKapitelList().get(0).getSubKapitelList().get(0).getKennzahlenList().get(0);
        // Decimal commas become points (10,5 to 10.5), Stichtag takes the output format, '&' in
        // Anmerkung is escaped, and the empty Anmerkung of the first row yields no element at all.
        vK1A1.setCSV(csv("Wissenschaftszweig;Koepfe;VZAE;Stichtag;Anmerkung", "102;12;10,5;31.12.2024;", "101;5;4,25;01.02.2025;a & b"));
        // An empty interpretation still yields an empty Interpretation element.
        assertEquals("<K1A1><Personal>"
                + "<Zeile><Wissenschaftszweig>102</Wissenschaftszweig><Koepfe>12</Koepfe><VZAE>10.5</VZAE><Stichtag>2024-12-31</Stichtag></Zeile>"
                + "<Zeile><Wissenschaftszweig>101</Wissenschaftszweig><Koepfe>5</Koepfe><VZAE>4.25</VZAE><Stichtag>2025-02-01</Stichtag>"
                + "<Anmerkung>a &amp; b</Anmerkung></Zeile></Personal><Interpretation></Interpretation></K1A1>", compact(vK1A1.toXML(TEMPLATES)));

        WiBiKennzahl vK1B1 = vWbv.getKapitelList().get(0).getSubKapitelList().get(1).getKennzahlenList().get(0);
        // A header with no rows gives the list element marked xsi:nil, and the data-only K1B1 gets
        // no Interpretation.
        vK1B1.setCSV(csv("Partner;Anzahl"));
        assertEquals("<K1B1><Kooperation xsi:nil=\"true\" /></K1B1>", compact(vK1B1.toXML(TEMPLATES)));
    }

    @Test
    void kapitelLeavesOutAnOptionalSubkapitelWithoutRowsOrInterpretation() throws Exception {
        WiBiKapitel vK1 = ShippedDefinitionTest.parse().getVerordnungList().get(0).getKapitelList().get(0);
        // K1B has a header only and no interpretation; the definition test shows it is not
        // mandatory, so the Kapitel XML contains K1A alone.
        vK1.getSubKapitelList().get(0).getKennzahlenList().get(0).setCSV(csv("Wissenschaftszweig;Koepfe;VZAE;Stichtag;Anmerkung", "102;12;10,5;31.12.2024;"));
        vK1.getSubKapitelList().get(1).getKennzahlenList().get(0).setCSV(csv("Partner;Anzahl"));
        assertEquals("<K1><K1A><K1A1><Personal><Zeile><Wissenschaftszweig>102</Wissenschaftszweig><Koepfe>12</Koepfe><VZAE>10.5</VZAE>"
                + "<Stichtag>2024-12-31</Stichtag></Zeile></Personal><Interpretation></Interpretation></K1A1></K1A></K1>", compact(vK1.toXML(TEMPLATES)));
    }

    @Test
    void generatorNamesTheFileByLieferdatumAndLieferzeitAndValidationRejectsAnInvalidFile() throws Exception {
        WiBiDefinition vDef = ShippedDefinitionTest.parse();
        WiBiVerordnung vWbv = vDef.getVerordnungList().get(0);
        Path vData = Files.createDirectories(home.resolve("data"));
        String vUserHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            WiBiConConfig.store(vData.toString(), ';', '\0');
            // loadData runs on the new data folder before the attributes are set and the XML is
            // generated.
            DataLayer.loadData(vData.toFile(), vDef);
            vWbv.setAttribute("unicode", "UG");
            vWbv.setAttribute("Wert", "0111");
            vWbv.setAttribute("lieferdatum", "2025-01-31");
            vWbv.setAttribute("lieferzeit", "10:00:00");
            XMLGenerator vGenerator = new XMLGenerator(vWbv);
            File vXml = vGenerator.generateXML();
            // The name is wbv_ followed by the Lieferdatum and Lieferzeit as yyyyMMddHHmmss
            // digits, inside the Export folder of the configured data path.
            assertEquals(vData.resolve("Export/wbv_20250131100000.xml").toFile(), vXml);
            vGenerator.validateXML(vXml);

            // ohne Lieferzeit: die aktuelle Zeit
            vWbv.setAttribute("lieferzeit", null);
            // With Lieferzeit set to null, the current time fills the time part and still gives 14
            // digits, so the name differs from the one built from the fixed time.
            String vName = new XMLGenerator(vWbv).generateXML().getName();
            assertTrue(vName.matches("wbv_\\d{14}\\.xml"), vName);
            assertNotEquals(vXml.getName(), vName);

            // An empty Unicode element breaks the schema's minimum length, so validating the same
            // file now reports cvc-minLength-valid.
            Files.writeString(vXml.toPath(), Files.readString(vXml.toPath()).replace("<Unicode>UG</Unicode>", "<Unicode/>"));
            SAXException vError = assertThrows(SAXException.class, () -> vGenerator.validateXML(vXml));
            assertTrue(vError.getMessage().contains("cvc-minLength-valid"), vError.getMessage());
            // A null file is reported as FileNotFoundException.
            assertThrows(FileNotFoundException.class, () -> vGenerator.validateXML(null));

            // ohne XSLT entsteht keine HTML-Datei
            vWbv.setReferenceName("fehlt");
            // The changed reference name points transformXML at an XSLT that does not exist; it
            // must throw before any .html appears in Export.
            assertThrows(FileNotFoundException.class, () -> vGenerator.transformXML(vXml));
            assertFalse(String.join(" ", vData.resolve("Export").toFile().list()).contains(".html"));
        } finally {
            System.setProperty("user.home", vUserHome);
        }
    }
}
