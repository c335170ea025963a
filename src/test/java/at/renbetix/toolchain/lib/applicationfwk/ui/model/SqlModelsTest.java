/*
 * Runs the SQL-backed Swing models against an in-memory H2 database that is filled once for the
 * whole class. The tests cover SQLTableModel with named parameters and a master-detail link,
 * SQLComboBoxModel, ResultSetTableModelAdapter, and TableViewer, which fetches its model when it
 * opens. Calls that block or belong on the event thread are started through later, and detail
 * reloads are waited for with await. Master selection is driven by mouse presses and arrow key
 * events.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.dialog.TableViewer;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlModelsTest {
    /**
     * Opened once in createDatabase and shared by every test. DB_CLOSE_DELAY=-1 keeps H2's
     * in-memory database until the JVM ends, even without open connections.
     */
    private static Connection sDb;
    /** Join mit zwei gleichnamigen Spalten: (Lehre, Forschung, null). */
    private static final String JOIN = "SELECT a.titel, b.titel, NULLIF(a.id, 1) FROM kapitel a JOIN kapitel b ON b.id = a.id + 1";

    /**
     * Chapter 1 owns the codes 1.1 and 1.2, with values 10 and 12, and chapter 2 owns code 2.1,
     * with value 20.
     */
    @BeforeAll
    static void createDatabase() throws SQLException {
        sDb = DriverManager.getConnection("jdbc:h2:mem:wibicon;DB_CLOSE_DELAY=-1");
        try (Statement vStmt = sDb.createStatement()) {
            vStmt.execute("CREATE TABLE kapitel (id INT PRIMARY KEY, titel VARCHAR(40))");
            vStmt.execute("CREATE TABLE kennzahl (kapitel_id INT, code VARCHAR(10), wert INT)");
            vStmt.execute("INSERT INTO kapitel VALUES (1, 'Lehre'), (2, 'Forschung')");
            vStmt.execute("INSERT INTO kennzahl VALUES (1, '1.1', 10), (1, '1.2', 12), (2, '2.1', 20)");
        }
    }

    /**
     * Joins a column's values in view order with single spaces and trims the trailing space.
     */
    private static String column(JTable pTable, int pColumn) {
        StringBuilder vText = new StringBuilder();
        for (int vRow = 0; vRow < pTable.getRowCount(); vRow++) vText.append(pTable.getValueAt(vRow, pColumn)).append(' ');
        return vText.toString().trim();
    }

    @Test
    void masterSelectionRefetchesTheDetailWithTheBoundKey() throws Exception {
        Window vMain = mainWindow();
        SQLTableModel vMaster = new SQLTableModel(sDb, "SELECT id, titel FROM kapitel ORDER BY id");
        vMaster.setColumnNames(new String[] { "Nr", "Titel" });
        SQLTableModel vDetail = new SQLTableModel(sDb, "SELECT code, wert FROM kennzahl WHERE kapitel_id=:kap ORDER BY code");
        vDetail.setColumnNames(new String[] { "Code", "Wert" });
        JTable vMasterTable = new JTable();
        JTable vDetailTable = new JTable();
        // Each model is bound to its own JTable; only the master also receives the main window.
        vMaster.setMasterTable(vMasterTable, vMain);
        vDetail.setMasterTable(vDetailTable);
        // Links the detail to the master. The value in the master's Nr column of the chosen row
        // fills the detail's :kap parameter, and the detail is fetched again.
        vMaster.setDetailModel(vDetail, "Nr", "kap");

        // wie im Programm auf dem EDT: ohne Auswahl lädt das Detail zu Zeile 0
        later(() -> { vMaster.fetch(); return null; }).get(10, TimeUnit.SECONDS);
        assertEquals("Lehre Forschung", column(vMasterTable, 1));
        // The detail reload completes later than the master fetch, so the test waits for it with
        // await instead of asserting at once.
        await(() -> "1.1 1.2".equals(column(vDetailTable, 0)));
        // The wert column comes back as an Integer, 12 for code 1.2.
        assertEquals(12, vDetailTable.getValueAt(1, 1));

        // A press on row 1 selects Forschung, id 2, whose only code is 2.1.
        onEdt(() -> press(vMasterTable, 1, 0));
        assertEquals(1, vMasterTable.getSelectedRow());
        await(() -> "2.1".equals(column(vDetailTable, 0)));

        // Pfeiltaste: die Tabelle wählt erst die neue Zeile, dann lädt das Detail
        onEdt(() -> {
            // Pressed and released VK_UP events are redispatched straight to the table, so its own
            // key handling moves the selection without the table needing keyboard focus.
            for (int vId : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
                KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(vMasterTable,
                        new KeyEvent(vMasterTable, vId, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(0, vMasterTable.getSelectedRow());
        await(() -> "1.1 1.2".equals(column(vDetailTable, 0)));

        // Master neu geladen mit weniger Zeilen als die Auswahl: Detail zu Zeile 0; ohne Zeilen: leer
        onEdt(() -> press(vMasterTable, 1, 0));
        await(() -> "2.1".equals(column(vDetailTable, 0)));
        vMaster.setSQL("SELECT id, titel FROM kapitel WHERE id = 1");
        later(() -> { vMaster.fetch(); return null; }).get(10, TimeUnit.SECONDS);
        await(() -> "1.1 1.2".equals(column(vDetailTable, 0)));
        vMaster.setSQL("SELECT id, titel FROM kapitel WHERE id = 0");
        later(() -> { vMaster.fetch(); return null; }).get(10, TimeUnit.SECONDS);
        await(() -> vDetailTable.getRowCount() == 0);

        // Binding a name that the detail statement does not contain fails with an SQLException;
        // the statement only declares :kap.
        assertThrows(SQLException.class, () -> vDetail.setNamedParameter("kapitel", 1));
    }

    @Test
    void sqlTableModelFetchesTheLatestSqlByColumnPositionAndSortsNoRows() throws Exception {
        // Binds :kap to 2 and fetches, then replaces the SQL. The second fetch must run the JOIN,
        // not the earlier statement.
        SQLTableModel vModel = new SQLTableModel(sDb, "SELECT code, wert FROM kennzahl WHERE kapitel_id=:kap");
        vModel.setColumnNames(new String[] { "A", "B" });
        vModel.setNamedParameter("kap", 2);
        vModel.fetch();
        vModel.setSQL(JOIN);
        vModel.fetch();
        // Both JOIN columns are named titel. Reading by position gives Lehre and Forschung rather
        // than one repeated value.
        assertEquals("Lehre Forschung", vModel.getValueAt(0, 0) + " " + vModel.getValueAt(0, 1));

        // A query that returns no rows. Sorting column 1 of the empty model must not throw.
        vModel.setSQL("SELECT code, wert FROM kennzahl WHERE wert < 0");
        vModel.fetch();
        JTable vTable = new JTable(vModel);
        vTable.setAutoCreateRowSorter(true);
        vTable.getRowSorter().toggleSortOrder(1);
        assertEquals(0, vTable.getRowCount());
    }

    @Test
    void comboBoxAndResultSetAdapterShowTheQueryRows() throws Exception {
        List<Statement> vStmts = new ArrayList<>();
        // Forwards every Connection call to the shared database and keeps each Statement returned,
        // so the test can check afterwards that all of them were closed.
        Connection vDb = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
                (p, m, a) -> { Object vResult = m.invoke(sDb, a); if (vResult instanceof Statement) vStmts.add((Statement) vResult); return vResult; });
        JComboBox<?> vCombo = new JComboBox<>(new SQLComboBoxModel(vDb, "SELECT titel FROM kapitel ORDER BY id"));
        // The combo box lists both titles in id order and preselects the first.
        assertEquals(2, vCombo.getItemCount());
        assertEquals("Lehre", vCombo.getSelectedItem());
        assertEquals("Forschung", vCombo.getItemAt(1));
        assertThrows(SQLException.class, () -> new SQLComboBoxModel(vDb, "SELECT titel FROM fehlt"));
        // Two statements were created across both constructors, and each must be closed, including
        // the one from the failing query.
        assertEquals(2, vStmts.size());
        for (Statement vStmt : vStmts) assertTrue(vStmt.isClosed());

        // The adapter reports the label KENNZAHL, because H2 upper-cases unquoted aliases, and it
        // maps INT to Integer. Its rows can be read after the result set is closed, so they are
        // taken in up front.
        ResultSetTableModelAdapter vAdapter = new ResultSetTableModelAdapter(
                sDb.createStatement().executeQuery("SELECT code AS kennzahl, wert FROM kennzahl ORDER BY wert DESC"));
        JTable vTable = new JTable(vAdapter);
        assertEquals("KENNZAHL", vTable.getColumnName(0));
        assertEquals("2.1 1.2 1.1", column(vTable, 0));
        assertEquals(Integer.class, vTable.getColumnClass(1));
        assertTrue(vAdapter.getResultSet().isClosed());

        // gleichnamige Spalten, null in Zeile 0, keine Zeilen
        vTable.setModel(new ResultSetTableModelAdapter(sDb.createStatement().executeQuery(JOIN)));
        assertEquals("Lehre Forschung", vTable.getValueAt(0, 0) + " " + vTable.getValueAt(0, 1));
        // prepareRenderer on the null cell in row 0, column 2 must return a component rather than
        // throw.
        assertNotNull(vTable.prepareRenderer(vTable.getCellRenderer(0, 2), 0, 2));
        vTable.setModel(new ResultSetTableModelAdapter(sDb.createStatement().executeQuery("SELECT code FROM kennzahl WHERE wert < 0")));
        vTable.setAutoCreateRowSorter(true);
        // Sorting an adapter with no rows must complete without an exception; there is no other
        // check.
        vTable.getRowSorter().toggleSortOrder(0);
    }

    @Test
    void tableViewerFetchesItsModelOnOpenAndClosesWithTheButton() throws Exception {
        SQLTableModel vModel = new SQLTableModel(sDb, "SELECT code, wert FROM kennzahl ORDER BY code");
        vModel.setColumnNames(new String[] { "Code", "Wert" });
        TableViewer vViewer = new TableViewer(mainWindow(), vModel);
        vViewer.setTitle("Kennzahlen");
        vViewer.setColumnWidth(0, 150);
        vViewer.setColumnWidth(4, 60); // für ein späteres Modell mit mehr Spalten
        // open blocks until the dialog closes, so it runs through later and is awaited only after
        // Schließen has been clicked.
        var vOpen = later(() -> { vViewer.open(); return null; });

        JDialog vDialog = dialog("Kennzahlen");
        // Picks the table that is on screen in the dialog.
        JTable vTable = find(vDialog, JTable.class, JTable::isShowing);
        assertEquals("1.1 1.2 2.1", column(vTable, 0));
        assertEquals("Wert", vTable.getColumnName(1));
        // The width set before opening is applied to column 0. The width kept for column 4 does
        // not affect this two-column model.
        assertEquals(150, vTable.getColumnModel().getColumn(0).getPreferredWidth());

        onEdt(() -> button(vDialog, "Schließen").doClick());
        vOpen.get(10, TimeUnit.SECONDS);
        assertFalse(vDialog.isShowing());
    }

    @Test
    void tableViewerOpenedOnTheEventThreadShowsTheFetchErrorThenOpens() throws Exception {
        // The query names a missing table, so the fetch fails. The test expects an Error dialog
        // first and the viewer only after that dialog is confirmed.
        TableViewer vViewer = new TableViewer(mainWindow(), new SQLTableModel(sDb, "SELECT * FROM fehlt"));
        vViewer.setTitle("Fehlt");
        var vOpen = later(() -> { vViewer.open(); return null; });

        JDialog vError = dialog("Error");
        // der EDT muss weiter antworten, während der Fehler gezeigt wird
        later(() -> { button(vError, "Ok").doClick(); return null; }).get(10, TimeUnit.SECONDS);
        // Once the error is confirmed, the viewer still opens under its own title and closes with
        // Schließen.
        JDialog vDialog = dialog("Fehlt");
        onEdt(() -> button(vDialog, "Schließen").doClick());
        vOpen.get(10, TimeUnit.SECONDS);
    }
}
