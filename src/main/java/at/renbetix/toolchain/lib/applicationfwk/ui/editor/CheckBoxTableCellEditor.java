package at.renbetix.toolchain.lib.applicationfwk.ui.editor;

import at.renbetix.toolchain.lib.applicationfwk.ui.renderer.CheckBoxTableCellRenderer;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that always uses the given check box renderer as its editing component.
 * 
 */
public class CheckBoxTableCellEditor extends DefaultCellEditor implements TableCellEditor {
    public CheckBoxTableCellEditor(CheckBoxTableCellRenderer renderer) {
        // DefaultCellEditor takes a JCheckBox, so the renderer itself serves as the editing
        // component.
        super(renderer);
    }

    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object,
     *      boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The check box is shared with the renderer and shows the cell painted last, so the
        // superclass copies this cell's value in before the click toggles it.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

}
