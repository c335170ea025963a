package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.dialog.TableViewer;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlModelsTest {
    private static Connection sDb;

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
        vMaster.setMasterTable(vMasterTable, vMain);
        vDetail.setMasterTable(vDetailTable);
        vMaster.setDetailModel(vDetail, "Nr", "kap");

        // wie im Programm auf dem EDT: ohne Auswahl lädt das Detail zu Zeile 0
        later(() -> { vMaster.fetch(); return null; }).get(10, TimeUnit.SECONDS);
        assertEquals("Lehre Forschung", column(vMasterTable, 1));
        await(() -> "1.1 1.2".equals(column(vDetailTable, 0)));
        assertEquals(12, vDetailTable.getValueAt(1, 1));

        onEdt(() -> press(vMasterTable, 1, 0));
        assertEquals(1, vMasterTable.getSelectedRow());
        await(() -> "2.1".equals(column(vDetailTable, 0)));

        // Pfeiltaste: die Tabelle wählt erst die neue Zeile, dann lädt das Detail
        onEdt(() -> {
            for (int vId : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
                KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(vMasterTable,
                        new KeyEvent(vMasterTable, vId, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(0, vMasterTable.getSelectedRow());
        await(() -> "1.1 1.2".equals(column(vDetailTable, 0)));

        assertThrows(SQLException.class, () -> vDetail.setNamedParameter("kapitel", 1));
    }

    @Test
    void comboBoxAndResultSetAdapterShowTheQueryRows() throws Exception {
        JComboBox<?> vCombo = new JComboBox<>(new SQLComboBoxModel(sDb, "SELECT titel FROM kapitel ORDER BY id"));
        assertEquals(2, vCombo.getItemCount());
        assertEquals("Lehre", vCombo.getSelectedItem());
        assertEquals("Forschung", vCombo.getItemAt(1));

        ResultSetTableModelAdapter vAdapter = new ResultSetTableModelAdapter(
                sDb.createStatement().executeQuery("SELECT code AS kennzahl, wert FROM kennzahl ORDER BY wert DESC"));
        JTable vTable = new JTable(vAdapter);
        assertEquals("KENNZAHL", vTable.getColumnName(0));
        assertEquals("2.1 1.2 1.1", column(vTable, 0));
        assertEquals(Integer.class, vTable.getColumnClass(1));
        assertTrue(vAdapter.getResultSet().isClosed());
    }

    @Test
    void tableViewerFetchesItsModelOnOpenAndClosesWithTheButton() throws Exception {
        SQLTableModel vModel = new SQLTableModel(sDb, "SELECT code, wert FROM kennzahl ORDER BY code");
        vModel.setColumnNames(new String[] { "Code", "Wert" });
        TableViewer vViewer = new TableViewer(mainWindow(), vModel);
        vViewer.setTitle("Kennzahlen");
        vViewer.setColumnWidth(0, 150);
        var vOpen = later(() -> { vViewer.open(); return null; });

        JDialog vDialog = dialog("Kennzahlen");
        JTable vTable = find(vDialog, JTable.class, JTable::isShowing);
        assertEquals("1.1 1.2 2.1", column(vTable, 0));
        assertEquals("Wert", vTable.getColumnName(1));
        assertEquals(150, vTable.getColumnModel().getColumn(0).getPreferredWidth());

        onEdt(() -> button(vDialog, "Schließen").doClick());
        vOpen.get(10, TimeUnit.SECONDS);
        assertFalse(vDialog.isShowing());
    }

    @Test
    void tableViewerOpenedOnTheEventThreadShowsTheFetchErrorThenOpens() throws Exception {
        TableViewer vViewer = new TableViewer(mainWindow(), new SQLTableModel(sDb, "SELECT * FROM fehlt"));
        vViewer.setTitle("Fehlt");
        var vOpen = later(() -> { vViewer.open(); return null; });

        JDialog vError = dialog("Error");
        // der EDT muss weiter antworten, während der Fehler gezeigt wird
        later(() -> { button(vError, "Ok").doClick(); return null; }).get(10, TimeUnit.SECONDS);
        JDialog vDialog = dialog("Fehlt");
        onEdt(() -> button(vDialog, "Schließen").doClick());
        vOpen.get(10, TimeUnit.SECONDS);
    }
}
