/*
 * Renders a table cell as a centred check box that is ticked only when the value is Boolean.TRUE,
 * so null or any other value shows unticked. The one instance is returned for every cell, and each
 * call resets its state and takes the table's selection or normal colours.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders Boolean cells as a check box; CheckBoxTableCellEditor uses the same check box for
 * editing.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public CheckBoxTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(Boolean.TRUE.equals(value));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
