/*
 * Shows a table in an open window with ColorTableCellRenderer, CheckBoxTableCellRenderer paired
 * with CheckBoxTableCellEditor, and ButtonTableCellRenderer. It checks the rendered components and
 * that pressing a check box cell flips the Boolean in the model. A second test renders an empty
 * colour cell.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.renderer;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.editor.CheckBoxTableCellEditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;

class RenderersTest {

    @Test
    void cellsShowColourButtonAndCheckBoxAndTheEditorTogglesTheModel() {
        DefaultTableModel vModel = new DefaultTableModel(new Object[][] { { "Soll", true, null }, { "Ist", false, null } },
                new Object[] { "Wert", "Aktiv", "Aktion" });
        JTable vTable = new JTable(vModel);
        TableColumnModel vColumns = vTable.getColumnModel();
        // Cells equal to "Soll" are expected plain and in the table's foreground colour. Any other
        // value is expected bold and red, as rows 0 and 1 show.
        vColumns.getColumn(0).setCellRenderer(new ColorTableCellRenderer(Color.RED, "Soll"));
        // The same renderer instance is set on the column and handed to the editor.
        CheckBoxTableCellRenderer vCheckBox = new CheckBoxTableCellRenderer();
        vColumns.getColumn(1).setCellRenderer(vCheckBox);
        vColumns.getColumn(1).setCellEditor(new CheckBoxTableCellEditor(vCheckBox));
        vColumns.getColumn(2).setCellRenderer(new ButtonTableCellRenderer("Bearbeiten"));

        Window vWindow = new Window(mainWindow(), false);
        vWindow.setTitle("Renderer");
        vWindow.add(new JScrollPane(vTable));
        vWindow.setSize(400, 200);
        // Opening the window on the event thread and waiting for the dialog titled Renderer puts
        // the table on screen, so the presses below hit laid-out cells.
        onEdt(vWindow::open);
        dialog("Renderer");

        onEdt(() -> {
            JLabel vSame = (JLabel) vTable.prepareRenderer(vTable.getCellRenderer(0, 0), 0, 0);
            assertEquals(Font.PLAIN, vSame.getFont().getStyle());
            assertEquals(vTable.getForeground(), vSame.getForeground());
            JLabel vDiffers = (JLabel) vTable.prepareRenderer(vTable.getCellRenderer(1, 0), 1, 0);
            assertEquals("Ist", vDiffers.getText());
            assertTrue(vDiffers.getFont().isBold());
            assertEquals(Color.RED, vDiffers.getForeground());
            // The button cell shows the text given to the renderer, although the model value is
            // null.
            assertEquals("Bearbeiten", ((AbstractButton) vTable.prepareRenderer(vTable.getCellRenderer(1, 2), 1, 2)).getText());
            assertTrue(((AbstractButton) vTable.prepareRenderer(vTable.getCellRenderer(0, 1), 0, 1)).isSelected());
            assertFalse(((AbstractButton) vTable.prepareRenderer(vTable.getCellRenderer(1, 1), 1, 1)).isSelected());

            // A press on a check box cell goes through the editor and inverts the stored Boolean:
            // row 0 goes from true to false and row 1 from false to true.
            press(vTable, 0, 1);
            assertEquals(false, vModel.getValueAt(0, 1));
            press(vTable, 1, 1);
            assertEquals(true, vModel.getValueAt(1, 1));
            vWindow.close();
        });
    }

    @Test
    void anEmptyColourCellShowsNothing() {
        JTable vTable = new JTable(new DefaultTableModel(new Object[][] { { "Ist" }, { null } }, new Object[] { "Wert" }));
        ColorTableCellRenderer vRenderer = new ColorTableCellRenderer(Color.RED);
        // The null cell is rendered right after a non-empty one and must come back with empty
        // text.
        vRenderer.getTableCellRendererComponent(vTable, "Ist", false, false, 0, 0);
        assertEquals("", ((JLabel) vRenderer.getTableCellRendererComponent(vTable, null, false, false, 1, 0)).getText());
    }
}
