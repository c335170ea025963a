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
        // Unlike the superclass, the cell value is not copied in; the check box keeps whatever
        // state it already has.
        return super.getComponent();
    }

}
