/*
 * Drives the application from WiBiCon.main through its main window, menus, navigation tree, CSV
 * table and dialogs, and checks both what is shown and the files and configuration written.
 * prepare gives each test a temporary user.home with a data folder holding a K1A1 CSV and
 * interpretation. Most tests then call start with a stored configuration, while the first-run test
 * answers the settings dialog itself. Private fields are read by reflection through field. Actions
 * that open a modal dialog are posted with later and the dialog is found by polling; edt runs
 * checks on the event thread and idle waits until earlier events are done.
 */
package renbetix.app.wibicon.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.help.HelpBrowser;
import at.renbetix.toolchain.lib.applicationfwk.ui.misc.TableSorter;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.SortableTable;

import renbetix.app.wibicon.WiBiCon;
import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;
import renbetix.app.wibicon.data.DataInfo;
import renbetix.app.wibicon.data.DataInfoStruct;
import renbetix.app.wibicon.data.WiBiAttribute;
import renbetix.app.wibicon.data.WiBiDefinition;
import renbetix.app.wibicon.data.WiBiKennzahl;
import renbetix.app.wibicon.ui.config.ConfigDialog;
import renbetix.app.wibicon.ui.csv.CSVLookupTableCellRenderer;
import renbetix.app.wibicon.ui.info.DataInfoTableModel;
import renbetix.app.wibicon.xml.XMLGenerator;

/**
 * Die Jobs des Hauptfensters, gestartet mit WiBiCon.main (unter Xvfb); die Konfiguration liegt
 * in einem temporären user.home. Modale Dialoge werden über die Event-Queue bedient.
 */
class WiBiConUITest {

    /**
     * Read when the class loads, before any test changes the property, so stop can restore it.
     */
    private static final String USER_HOME = System.getProperty("user.home");
    /**
     * The K1A1 header in the order the definition requires; prepare and the save checks build on
     * it.
     */
    private static final String HEADER = "Wissenschaftszweig;Koepfe;VZAE;Stichtag;Anmerkung\n";

    @TempDir
    Path home;
    private Path data;
    private WiBiConUI ui;
    /**
     * Its model is a TableSorter, so after sorting a view row can show a different CSV row.
     */
    private SortableTable<?> table;

    /**
     * Like Runnable but may throw checked exceptions, so reflection and assertions can run inside
     * edt and later.
     */
    interface Job {
        void run() throws Exception;
    }

    @BeforeEach
    void prepare() throws Exception {
        // The configuration properties sit in a static field and are cleared, so values stored by
        // an earlier test do not carry over.
        System.setProperty("user.home", home.toString());
        ((Properties) field(WiBiConConfig.class, null, "mConfigProperties")).clear();
        // createDirectories returns data/K1/K1A; the two getParent calls give the data folder
        // itself.
        data = Files.createDirectories(home.resolve("data/K1/K1A")).getParent().getParent();
        // Two rows, 102 with an empty Anmerkung and 101 with befristet; the tests address them as
        // CSV rows 0 and 1.
        Files.writeString(data.resolve("K1/K1A/K1A1.csv"), HEADER + "102;12;10,5;31.12.2024;\n101;5;4,25;31.12.2024;befristet\n");
        Files.writeString(data.resolve("K1/K1A/K1A1_inter.txt"), "Alt\n");
    }

    @AfterEach
    void stop() throws Exception {
        // Every frame and dialog is disposed on the event thread, so none survives into the next
        // test's search through Window.getWindows.
        edt(() -> {
            for (java.awt.Window vWin : java.awt.Window.getWindows())
                vWin.dispose();
        });
        System.setProperty("user.home", USER_HOME);
    }

    /** Start mit gespeicherter Konfiguration */
    private void start() throws Exception {
        // With the configuration stored first, main returns without waiting on a settings dialog,
        // so the main window can be taken right after.
        WiBiConConfig.store(data.toString(), ';', '\0');
        WiBiCon.main(new String[0]);
        ui = (WiBiConUI) Application.getInstance().getMainWindow();
        table = field(ui, "mCSVTable");
    }

    @Test
    void firstRunShowsTheSettingsThenOpensTheWindowWithTheData() throws Exception {
        // main runs on its own thread because it does not return while the modal settings dialog
        // is open; the test fills in the path, saves, and waits up to 30 seconds for main.
        Thread vMain = new Thread(() -> {
            try {
                WiBiCon.main(new String[0]);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        vMain.start();
        JDialog vDialog = dialog("Speichern");
        edt(() -> ((JTextField) field(vDialog.getContentPane(), "mFilePathField")).setText(data.toString()));
        click(vDialog, "Speichern");
        vMain.join(30000);

        ui = (WiBiConUI) Application.getInstance().getMainWindow();
        assertTrue(SwingUtilities.getWindowAncestor(ui).isShowing());
        assertEquals(data.toString(), stored().getProperty("io.filepath"));
        // Saving the settings also created the folder structure of the definition.
        assertTrue(Files.isDirectory(data.resolve("K1/K1B")) && Files.isDirectory(data.resolve("Export")));
        DataInfoStruct vK1A1 = ((DataInfo) field(ui, "mDataInfo")).getDataInfoList().get(0);
        assertTrue(vK1A1.exists() && vK1A1.isValid());
    }

    @Test
    void browsesVerordnungHinweisKapitelSubkapitelAndKennzahl() throws Exception {
        start();
        JEditorPane vPage = field(ui, "mVerordnungInfoDescLabel");
        select("Wissensbilanz-Verordnung");
        // Verordnung and Hinweis nodes load an HTML resource into the same pane asynchronously;
        // page polls until it shows.
        page(vPage, "help/wbv_info.html");
        select("Hinweise zur Meldung");
        page(vPage, "help/hinweis_bidokvuni.html");
        select("K2");
        assertTrue(((JTextPane) field(ui, "mKennzahlDescription")).getText().contains("Zusammenfassung der Kernprozesse"));
        select("K1A");
        assertTrue(((JTextPane) field(ui, "mSubkapitelDescription")).getText().contains("Personal nach Wissenschaftszweig"));
        select("K1A1");
        // View column n shows CSV column n - 1, so Anmerkung of the second row is at view column
        // 5.
        assertEquals(2, table.getRowCount());
        assertEquals("befristet", table.getValueAt(1, 5));
        assertEquals("Alt", ((JTextPane) field(ui, "mInterpretationTextArea")).getText().trim());
        select("K22");
        // K22 has no CSV, so inserting a row is disabled.
        assertFalse(menuItem("Zeile einfügen").isEnabled());
    }

    @Test
    void editsEachColumnTypeAndTheInterpretationThenSavesOneAndAll() throws Exception {
        start();
        select("K1A1");
        // One edit per column type: Koepfe as an integer, VZAE with a decimal comma, Stichtag as a
        // date and Anmerkung as text; the saved file keeps these input formats.
        edit(0, 2, "13");
        edit(0, 3, "11,5");
        edit(0, 4, "01.01.2025");
        edit(0, 5, "neu");
        JTextPane vText = field(ui, "mInterpretationTextArea");
        edt(() -> {
            // A key release follows setText as typing would; Speichern is then expected to be
            // enabled.
            vText.setText("Neu & <b>fett</b>");
            vText.dispatchEvent(new KeyEvent(vText, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
        assertTrue(menuItem("Speichern").isEnabled());
        menu("Speichern");
        // Only the first row changed; the second is written back unchanged.
        assertEquals(HEADER + "102;13;11,5;01.01.2025;neu\n101;5;4,25;31.12.2024;befristet\n", read("K1/K1A/K1A1.csv"));
        assertEquals("Neu & <b>fett</b>", read("K1/K1A/K1A1_inter.txt"));
        assertFalse(menuItem("Speichern").isEnabled());

        // K1A1 is edited and then K1B1 is selected, so Alles speichern must also write a Kennzahl
        // that is no longer the current one.
        edit(1, 2, "6");
        select("K1B1");
        menu("Zeile einfügen");
        edit(0, 1, "Uni Wien");
        menu("Alles speichern");
        // The new row's Anzahl stays empty, so its line ends with the delimiter.
        assertEquals("Partner;Anzahl\nUni Wien;\n", read("K1/K1B/K1B1.csv"));
        assertTrue(read("K1/K1A/K1A1.csv").contains("101;6;"));
        assertFalse(((WiBiKennzahl) field(ui, "mCurrSelectedKennzahl")).hasDataChanged());
    }

    @Test
    void insertsAndDeletesRowsAlsoOnTheSortedTable() throws Exception {
        start();
        select("K1A1");
        CSV vCsv = ((WiBiKennzahl) field(ui, "mCurrSelectedKennzahl")).getCSV();
        TableSorter<?> vSorter = (TableSorter<?>) table.getModel();
        // With no row selected, Zeile löschen only shows a message and deletes nothing.
        edt(table::clearSelection);
        menu("Zeile löschen");
        click(dialog("Ok"), "Ok");
        assertEquals(2, vCsv.getRowCount());

        // mClickState is static (set with a null owner); resetting it to 0 makes one header click
        // sort column 1 in the order the next assertion expects, whatever earlier tests clicked.
        Field vClickState = SortableTable.class.getDeclaredField("mClickState");
        vClickState.setAccessible(true);
        vClickState.setInt(null, 0);
        edt(() -> {
            Rectangle vRect = table.getTableHeader().getHeaderRect(1);
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    vRect.x + vRect.width / 2, vRect.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("101", table.getValueAt(0, 1));
        edit(0, 2, "6");
        // The edit at view row 0 reaches CSV row 1 through the sorter's mapping.
        assertEquals("6", vCsv.getValueAt(1, 1));

        // Werkzeugleiste: Einfügen an Ansichtszeile 0 ist Modellzeile 1; die neue Zeile wird gewählt
        edt(() -> table.setRowSelectionInterval(0, 0));
        later(((AbstractButton) field(ui, "mInsertRowButton"))::doClick);
        idle();
        // The empty row is inserted at CSV index 1, so 101 moves to index 2.
        assertEquals("", vCsv.getValueAt(1, 0));
        assertEquals(1, vSorter.getModelRowIndex(table.getSelectedRow()));

        // Rechtsklick in Spalte 0 auf die Zeile von "102" (Modellzeile 0)
        int vRow = vSorter.getModelRowIndex(0) == 0 ? 0 : vSorter.getModelRowIndex(1) == 0 ? 1 : 2;
        popup(vRow, "Zeile löschen");
        click(dialog("Ja"), "Ja");
        // After deleting 102 the empty row is CSV row 0 and 101 is row 1.
        assertEquals("", vCsv.getValueAt(0, 0));
        assertEquals("101", vCsv.getValueAt(1, 0));
        assertEquals(2, vCsv.getRowCount());

        popup(0, "Zeile einfügen");
        edt(table::clearSelection);
        menu("Zeile einfügen");
        // The popup insert and the menu insert with no selection add one row each; the menu one
        // lands at the end, index 3.
        assertEquals(4, vCsv.getRowCount());
        assertEquals("", vCsv.getValueAt(3, 0));
    }

    @Test
    void picksAValueFromTheLookupListAlsoWithMovedColumnsAndSortedRows() throws Exception {
        start();
        select("K1A1");
        // Wissenschaftszweig hinter Koepfe, nach Koepfe sortiert: Ansichtszeile 0 ist "101" (Modellzeile 1)
        edt(() -> {
            table.moveColumn(1, 2);
            ((TableSorter<?>) table.getModel()).sortByColumn(2, true);
        });
        // A single click on Wissenschaftszweig, now at view column 2, opens the lookup dialog for
        // that column.
        later(() -> {
            Rectangle vRect = table.getCellRect(0, 2, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, vRect.x + 5, vRect.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        JDialog vLov = dialog("Schließen");
        JTable vLookup = field(vLov.getContentPane(), "mLookupTable");
        CSVLookupTableCellRenderer vRenderer = field(vLov.getContentPane(), "mSelectionRenderer");
        edt(() -> {
            vLookup.moveColumn(1, 2); // Bezeichnung vor Wert
            // The lookup model is searched in model column 1, which the view move does not change.
            int vIdx = 0;
            while (!"101".equals(vLookup.getModel().getValueAt(vIdx, 1)))
                vIdx++;
            JLabel vCell = (JLabel) vRenderer.getTableCellRendererComponent(vLookup, "101", false, false, vIdx, 0);
            assertEquals("101", vCell.getText());
            assertNotNull(vCell.getIcon()); // der Wert der Zelle ist markiert
            while (!"103".equals(vLookup.getModel().getValueAt(vIdx, 1)))
                vIdx++;
            Rectangle vRect = vLookup.getCellRect(vIdx, 1, true);
            // A double click on 103 takes the value and closes the dialog.
            vLookup.dispatchEvent(new MouseEvent(vLookup, MouseEvent.MOUSE_CLICKED, 0, 0, vRect.x + 5, vRect.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        assertFalse(vLov.isShowing());
        assertEquals("103", table.getValueAt(0, 2));
        // The value lands in CSV row 1, the row behind sorted view row 0, at CSV column 0.
        assertEquals("103", ((WiBiKennzahl) field(ui, "mCurrSelectedKennzahl")).getCSV().getValueAt(1, 0));
        assertTrue(menuItem("Speichern").isEnabled());
        // nur die geänderte Zelle ist hervorgehoben, nicht die unveränderte Spalte daneben
        edt(() -> {
            Color vSame = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground();
            assertNotEquals(vSame, table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getBackground());
        });
    }

    @Test
    void aLookupFileThatCannotBeReadLeavesOnlyThePlaceholderToChoose() throws Exception {
        start();
        WiBiDefinition vDefinition = field(ui, "mWiBiDefinition");
        // An extra lookup attribute names a file that does not exist and is appended to the
        // definition's attributes.
        WiBiAttribute vMissing = new WiBiAttribute("Fehlt");
        vMissing.setLookupData("fehlt.csv", "FehltWert", "FehltName");
        vDefinition.getAttributeList().add(vMissing);
        // open is modal, so it is posted with later; reading fehlt.csv fails first and shows a
        // message.
        later(() -> new GenXmlDialog(ui, vDefinition).open());
        click(dialog("Ok"), "Ok"); // Fehler beim Lesen von fehlt.csv
        JDialog vDialog = dialog("Generieren");
        Map<WiBiAttribute, JComponent> vFields = field(vDialog.getContentPane(), "mSettingsComponentMap");
        assertEquals(1, ((JComboBox<?>) vFields.get(vMissing)).getItemCount());
        click(vDialog, "Generieren"); // die Einstellungen werden gespeichert, die Vorschau erscheint
        dialog("Schließen");
    }

    @Test
    void thePreviewShowsAFileRegeneratedAtTheSamePath() throws Exception {
        start();
        Path vXml = data.resolve("Export/v.xml"), vHtml = data.resolve("Export/v.html");
        XMLGenerator vGenerator = new XMLGenerator(((WiBiDefinition) field(ui, "mWiBiDefinition")).getVerordnungList().get(0));
        // A one-element array lets the lambda on the event thread hand the new previewer back.
        WiBiXMLPreviewer[] vPreviewer = new WiBiXMLPreviewer[1];
        edt(() -> vPreviewer[0] = new WiBiXMLPreviewer(ui));
        JEditorPane vPlain = field(vPreviewer[0], "mPlainXMLTextPane"), vStyled = field(vPreviewer[0], "mStyledXMLTextPane");
        // Both passes write to the same two paths, so the second must show zwei; the panes have to
        // reload the files, not keep what they showed for that path.
        for (String vText : List.of("eins", "zwei")) {
            Files.writeString(vXml, "<a>" + vText + "</a>");
            Files.writeString(vHtml, "<html><body>" + vText + "</body></html>");
            edt(() -> vPreviewer[0].init(vXml.toFile(), vHtml.toFile(), vGenerator));
            // The styled pane loads asynchronously, so the test waits for its text before
            // asserting.
            SwingTestSupport.await(() -> vStyled.getText().contains(vText));
            assertTrue(vPlain.getText().contains(vText), vPlain.getText());
            assertTrue(vStyled.getText().contains(vText), vStyled.getText());
        }
    }

    @Test
    void reloadsOneAndAllAfterAskingAboutUnsavedChanges() throws Exception {
        start();
        select("K1A1");
        edit(0, 2, "99");
        menu("Neu Laden");
        // Nein reloads without saving: the file value 12 is shown again.
        click(dialog("Nein"), "Nein");
        assertEquals("12", table.getValueAt(0, 2));

        edit(0, 2, "98");
        menu("Alles Neu Laden");
        // Abbrechen keeps both the edit in the table and the file as they were.
        click(dialog("Abbrechen"), "Abbrechen");
        assertEquals("98", table.getValueAt(0, 2));
        assertTrue(read("K1/K1A/K1A1.csv").contains("102;12;"));
        menu("Alles Neu Laden");
        // Ja saves first and then reloads, so file and table both show 98 and nothing is left
        // unsaved.
        click(dialog("Ja"), "Ja");
        assertTrue(read("K1/K1A/K1A1.csv").contains("102;98;"));
        assertEquals("98", table.getValueAt(0, 2));
        assertFalse(menuItem("Speichern").isEnabled());
    }

    @Test
    void aChangedSubKennzahlIsAskedAbout() throws Exception {
        start();
        // K21S is the nested Kennzahl of K21; its change must also count as unsaved for Alles Neu
        // Laden.
        select("K21S");
        menu("Zeile einfügen");
        edit(0, 3, "101");
        menu("Alles Neu Laden");
        click(dialog("Abbrechen"), "Abbrechen");
        assertEquals("101", table.getValueAt(0, 3));
    }

    @Test
    void closingTheQuestionWindowIsNoAnswer() throws Exception {
        start();
        select("K1A1");
        edit(0, 2, "99");
        menu("Neu Laden");
        // Ja here saves 99 before reloading, which is why the file holds 99 at the end.
        click(dialog("Ja"), "Ja");
        edit(0, 2, "98");
        menu("Alles Neu Laden");
        JDialog vQuestion = dialog("Abbrechen");
        // Closing the question acts like Abbrechen: the edit 98 stays in the table and the file
        // keeps 99.
        later(() -> vQuestion.dispatchEvent(new WindowEvent(vQuestion, WindowEvent.WINDOW_CLOSING)));
        idle();
        assertEquals("98", table.getValueAt(0, 2));
        assertTrue(read("K1/K1A/K1A1.csv").contains("102;99;"));
    }

    @Test
    void printsAndShowsStatusAboutAndHelp() throws Exception {
        start();
        select("K1A1");
        menu("Drucken");
        // The print dialog has no button text known here, so any showing dialog is taken.
        JDialog vPrint = dialog(null);
        edt(vPrint::dispose);
        idle();

        menu("CSV-Status");
        JDialog vStatus = dialog("Schließen");
        DataInfoTableModel vModel = field(vStatus.getContentPane(), "mModel");
        // One status row per Kennzahl; row 0 is K1A1, whose files prepare wrote.
        assertEquals(7, vModel.getRowCount());
        DataInfoStruct vK1A1 = (DataInfoStruct) vModel.getValueAt(0, 0);
        assertTrue(vK1A1.exists() && vK1A1.isValid() && vK1A1.existsInterpretation());
        assertTrue(((DataInfoStruct) vModel.getValueAt(4, 0)).hasNoData());
        click(vStatus, "Schließen");

        menu("Über WiBiCon");
        JDialog vAbout = dialog("Schließen");
        assertNotNull(find(vAbout, JLabel.class, l -> "Version 2025.1".equals(l.getText())));
        click(vAbout, "Schließen");
        assertFalse(vAbout.isShowing());

        menu("Hilfe");
        HelpBrowser vHelp = field(ui, "mHelpBrowser");
        // mHelpWindow and mHtmlPane are declared in HelpBrowser itself, so the overload naming
        // that class is used.
        assertTrue(SwingUtilities.getWindowAncestor((Window) field(HelpBrowser.class, vHelp, "mHelpWindow")).isShowing());
        page(field(HelpBrowser.class, vHelp, "mHtmlPane"), "help/index.html");
    }

    @Test
    void settingsChangeDataPathDelimiterAndQuoteAndReloadTheData() throws Exception {
        start();
        Path vNew = Files.createDirectories(home.resolve("neu/K1/K1A")).getParent().getParent();
        // The new folder's CSV uses ',' and '"' with a doubled quote inside a field; it reads
        // correctly only after both settings change.
        Files.writeString(vNew.resolve("K1/K1A/K1A1.csv"), "\"Wissenschaftszweig\",\"Koepfe\",\"VZAE\",\"Stichtag\",\"Anmerkung\"\n"
                + "\"103\",\"7\",\"1,5\",\"01.02.2025\",\"a, \"\"b\"\"\"\n");
        menu("Einstellungen");
        JDialog vDialog = dialog("Speichern");
        Container vConfig = vDialog.getContentPane();
        // Eine Datei statt eines Ordners gewählt: der Pfad bleibt
        Files.writeString(home.resolve("notiz.txt"), "x");
        // The folder button is found as a button with an icon and no text.
        AbstractButton vFolder = find(vConfig, AbstractButton.class, b -> b.getIcon() != null && b.getText().isEmpty());
        // The chooser is modal, so the click runs through later; the handle's get waits until the
        // chooser has closed.
        var vPick = SwingTestSupport.later(() -> { vFolder.doClick(); return null; });
        JDialog vFiles = SwingTestSupport.dialog("Öffnen");
        edt(() -> {
            find(vFiles, JComboBox.class, c -> !c.isEditable()).setSelectedIndex(1); // "Alle Dateien"
            JTable vList = find(vFiles, JTable.class, t -> true);
            for (int vRow = 0; vRow < vList.getRowCount(); vRow++)
                if (vList.getValueAt(vRow, 0).toString().endsWith("notiz.txt"))
                    SwingTestSupport.press(vList, vRow, 0);
            SwingTestSupport.button(vFiles, "Öffnen").doClick();
        });
        vPick.get(10, TimeUnit.SECONDS);
        assertEquals(data.toString(), ((JTextField) field(vConfig, "mFilePathField")).getText());
        // Index 1 of the two selections is ',' and '"', as the stored properties below confirm.
        edt(() -> {
            ((JTextField) field(vConfig, "mFilePathField")).setText(vNew.toString());
            ((JComboBox<?>) field(vConfig, "mDelimiterSelection")).setSelectedIndex(1);
            ((JComboBox<?>) field(vConfig, "mQuoteCharSelection")).setSelectedIndex(1);
        });
        click(vDialog, "Speichern");
        assertFalse(vDialog.isShowing());
        assertEquals(vNew.toString(), stored().getProperty("io.filepath"));
        assertEquals(",", stored().getProperty("csv.delimiter"));
        assertEquals("\"", stored().getProperty("csv.quotecharacter"));
        // Saving builds the folder structure in the new path and reloads the data from there.
        assertTrue(Files.isDirectory(vNew.resolve("K2")));
        select("K1A1");
        // Quotes around the field are removed and the doubled quotes inside become single ones.
        assertEquals("a, \"b\"", table.getValueAt(0, 5));
        // The comma in 1,5 sits inside quotes, so it does not split the field.
        assertEquals("1,5", table.getValueAt(0, 3));
    }

    @Test
    void quitAndClosingTheWindowAskAboutUnsavedChanges() throws Exception {
        start();
        select("K1A1");
        edit(0, 2, "77");
        // Beenden with unsaved data asks first; Abbrechen keeps the frame open.
        menu("Beenden");
        click(dialog("Abbrechen"), "Abbrechen");
        java.awt.Window vFrame = SwingUtilities.getWindowAncestor(ui);
        assertTrue(vFrame.isShowing());

        // Closing is posted with later because the question that follows is modal.
        later(() -> vFrame.dispatchEvent(new WindowEvent(vFrame, WindowEvent.WINDOW_CLOSING)));
        click(dialog("Abbrechen"), "Abbrechen");
        assertTrue(vFrame.isShowing());
        // Neither way out saved the edit 77.
        assertTrue(read("K1/K1A/K1A1.csv").contains("102;12;"));
    }

    @Test
    void generatesValidatesAndPreviewsTheXmlOfTheChosenVerordnung() throws Exception {
        start();
        select("K1A1");
        edit(0, 2, "13");
        menu("XML generieren");
        click(dialog("Ok"), "Ok"); // ungespeicherte Daten werden gespeichert
        JDialog vDialog = dialog("Generieren");
        Map<WiBiAttribute, JComponent> vFields = field(vDialog.getContentPane(), "mSettingsComponentMap");
        // Text fields are filled by attribute name; the other Verordnung's fields get x.
        Map<String, String> vValues = Map.of("Unicode", "UG", "Lieferdatum", "2025-01-31", "Lieferzeit", "10:00:00");
        // die Felder der anderen Verordnung gehören nicht in diese Meldung
        List<WiBiAttribute> vOther = ((WiBiDefinition) field(ui, "mWiBiDefinition")).getVerordnungList().get(1).getAttributeList();
        edt(() -> vFields.forEach((a, f) -> {
            // Each combo box takes its entry at index 1.
            if (f instanceof JComboBox)
                ((JComboBox<?>) f).setSelectedIndex(1);
            else
                ((JTextField) f).setText(vOther.contains(a) ? "x" : vValues.get(a.getName()));
        }));
        click(vDialog, "Generieren"); // die erste Ebene: Wissensbilanz-Verordnung

        Container vPreview = dialog("Schließen").getContentPane();
        assertEquals("gültig", ((JLabel) field(vPreview, "mValidationMsgLabel")).getText());
        // The XML contains the untouched row's befristet, and the HTML shows Stichtag in the
        // output format.
        assertTrue(read("Export/wbv_20250131100000.xml").contains("<Anmerkung>befristet</Anmerkung>"));
        assertTrue(read("Export/wbv_20250131100000.html").contains("<td>2024-12-31</td>"));
        // The chosen settings end up in the configuration file; Wert, not among the typed values,
        // comes from a combo box.
        assertEquals("UG", stored().getProperty("unicode"));
        assertEquals("0111", stored().getProperty("Wert"));
        assertTrue(read("K1/K1A/K1A1.csv").contains("102;13;"));
        // die Tabelle zeigt danach die gespeicherten Daten der Kennzahl: weitere Änderungen zählen
        click(vPreview, "Schließen");
        edit(0, 2, "14");
        assertTrue(((WiBiKennzahl) field(ui, "mCurrSelectedKennzahl")).hasDataChanged());
    }

    // --- Hilfen ---

    private String read(String pFile) throws Exception {
        return Files.readString(data.resolve(pFile));
    }

    /**
     * Reads .WiBiCon.config directly from the temporary home, apart from the properties held in
     * memory.
     */
    private Properties stored() throws Exception {
        Properties vProps = new Properties();
        try (FileInputStream vIn = new FileInputStream(home.resolve(".WiBiCon.config").toFile())) {
            vProps.load(vIn);
        }
        return vProps;
    }

    /** wartet, bis die Seite (asynchron) geladen ist */
    private static void page(JEditorPane pPane, String pPage) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, and then asserts so a failure shows
        // the page that was loaded.
        for (int vTry = 0; vTry < 100 && !String.valueOf(pPane.getPage()).endsWith(pPage); vTry++)
            Thread.sleep(50);
        assertTrue(String.valueOf(pPane.getPage()).endsWith(pPage), String.valueOf(pPane.getPage()));
    }

    private void select(String pNode) throws Exception {
        JTree vTree = field(ui, "mKapitelNavTree");
        edt(() -> {
            // Walks the whole tree depth first and selects each node whose label matches; with
            // duplicate labels the last one visited stays selected.
            Enumeration<TreeNode> vIt = ((DefaultMutableTreeNode) vTree.getModel().getRoot()).depthFirstEnumeration();
            while (vIt.hasMoreElements()) {
                DefaultMutableTreeNode vNode = (DefaultMutableTreeNode) vIt.nextElement();
                if (vNode.getUserObject().toString().equals(pNode))
                    vTree.setSelectionPath(new TreePath(vNode.getPath()));
            }
        });
    }

    /** bearbeitet eine Zelle der Ansicht über ihren Editor */
    private void edit(int pRow, int pCol, String pValue) throws Exception {
        edt(() -> {
            // editCellAt must succeed, so a cell that cannot be edited fails the test;
            // stopCellEditing then commits the text through the table.
            assertTrue(table.editCellAt(pRow, pCol));
            ((JTextField) table.getEditorComponent()).setText(pValue);
            table.getCellEditor().stopCellEditing();
        });
    }

    private void popup(int pRow, String pItem) throws Exception {
        later(() -> {
            Rectangle vRect = table.getCellRect(pRow, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, vRect.x + 5, vRect.y + 5, 1, false, MouseEvent.BUTTON3));
        });
        idle();
        // The right click is posted and idle waits, so the context menu must be showing by now;
        // the item is clicked with later because deleting asks in a modal dialog.
        JPopupMenu vMenu = field(ui, "mTableContextMenu");
        assertTrue(vMenu.isShowing());
        later(find(vMenu, JMenuItem.class, i -> pItem.equals(i.getText()))::doClick);
        idle();
    }

    private JMenuItem menuItem(String pText) {
        // Searches only the direct items of each top-level menu and throws AssertionError when
        // none has the text.
        for (int idx = 0; idx < ui.getMenuBar().getMenuCount(); idx++) {
            JMenu vMenu = ui.getMenuBar().getMenu(idx);
            for (Component vItem : vMenu.getMenuComponents())
                if (vItem instanceof JMenuItem && pText.equals(((JMenuItem) vItem).getText()))
                    return (JMenuItem) vItem;
        }
        throw new AssertionError("Menüpunkt " + pText);
    }

    /** wählt einen Menüpunkt wie ein Benutzer; ein modaler Dialog blockiert dabei nicht */
    private void menu(String pText) throws Exception {
        // The item is looked up on the test thread; only the click is posted to the event queue.
        later(menuItem(pText)::doClick);
        idle();
    }

    private static void click(Container pDialog, String pButton) throws Exception {
        // Posted with later because the button may open or close a modal dialog; idle then waits
        // for the events it caused.
        later(find(pDialog, AbstractButton.class, b -> pButton.equals(b.getText()))::doClick);
        idle();
    }

    /** wartet auf einen sichtbaren Dialog mit dieser Schaltfläche (null: irgendeinen) */
    private static JDialog dialog(String pButton) throws Exception {
        // Polls every 50 ms, up to 300 times or about 15 seconds, and returns the first showing
        // JDialog that has a button with that text.
        for (int vTry = 0; vTry < 300; vTry++) {
            for (java.awt.Window vWin : java.awt.Window.getWindows())
                if (vWin instanceof JDialog && vWin.isShowing()
                        && (pButton == null || find(vWin, AbstractButton.class, b -> pButton.equals(b.getText())) != null))
                    return (JDialog) vWin;
            Thread.sleep(50);
        }
        // fail always throws; returning it only satisfies the method's return type.
        return fail("kein Dialog mit " + pButton);
    }

    private static <T> T field(Object pOwner, String pName) throws Exception {
        // Looks only at fields declared by the object's runtime class; a field declared in a
        // superclass needs the overload that names the class.
        return field(pOwner.getClass(), pOwner, pName);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> pClass, Object pOwner, String pName) throws Exception {
        Field vField = pClass.getDeclaredField(pName);
        vField.setAccessible(true);
        // The unchecked cast lets each caller pick the type; a wrong type fails where the result
        // is used.
        return (T) vField.get(pOwner);
    }

    private static void edt(Job pJob) throws Exception {
        Exception[] vError = new Exception[1];
        // invokeAndWait blocks until the job has run; a checked or runtime exception is captured
        // and rethrown on the test thread, while an AssertionError reaches the caller wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                pJob.run();
            } catch (Exception ex) {
                vError[0] = ex;
            }
        });
        if (vError[0] != null)
            throw vError[0];
    }

    private static void later(Job pJob) {
        // Returns at once; an exception from the job is rethrown on the event thread and never
        // reaches the test.
        SwingUtilities.invokeLater(() -> {
            try {
                pJob.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /** wartet, bis die Event-Queue die vorherigen Ereignisse abgearbeitet hat */
    private static void idle() throws Exception {
        // Two round trips, so events posted while the first batch ran, such as the follow-up
        // events of a doClick, are handled by the second.
        edt(() -> { });
        edt(() -> { });
    }
}
