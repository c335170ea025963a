package renbetix.app.wibicon.ui.csv;

import at.renbetix.toolchain.lib.applicationfwk.ui.misc.TableSorter;

import renbetix.app.wibicon.csv.CSVTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * @brief Benutzerdefinierter Zellenrenderer, um die CSV-Table Zellen im vorgesehenen Layout
 *        darzustellen
 */
public class CSVDefaultTableCellRenderer extends JLabel implements TableCellRenderer {

  /**
   * These are the backgrounds for cells whose value differs from the loaded CSV, in unselected and
   * selected state.
   */
  private static final Color VALUE_CHANGED_COLOR = new Color(254, 255, 198);
  private static final Color VALUE_CHANGED_SELECTION_COLOR = new Color(224, 224, 140);

  public CSVDefaultTableCellRenderer() {
    super();
    this.setOpaque(true);
    this.setFont(this.getFont().deriveFont(Font.PLAIN));
    this.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected,
      boolean pHasFocus, int pRowIdx, int pColIdx) {
    // The table's model must be a TableSorter wrapping a CSVTableModel, or this cast fails.
    TableSorter<CSVTableModel> vSorter = (TableSorter<CSVTableModel>) pTable.getModel();
    CSVTableModel vModel = vSorter.getModel();
    // The sorted view row is mapped to the model row, so the dirty check looks at the right data
    // row.
    int vRowIdx = vSorter.getModelRowIndex(pRowIdx);
    int vColIdx = pTable.convertColumnIndexToModel(pColIdx);

    // Model column n is checked as CSV column n-1; for example, model column 3 checks CSV column 2.
    // The view column is mapped to the model column, so moved columns check their own data.
    // Without a loaded CSV nothing is highlighted.
    if (vModel.getCSV() != null && vModel.getCSV().isValueDirty(vRowIdx, vColIdx - 1, pValue)) {
      this.setBackground(pIsSelected ? VALUE_CHANGED_SELECTION_COLOR : VALUE_CHANGED_COLOR);
    }
    else {
      this.setBackground(pIsSelected ? pTable.getSelectionBackground() : pTable.getBackground());
    }

    this.setForeground(pIsSelected ? pTable.getSelectionForeground() : pTable.getForeground());

    if (pHasFocus) {
      this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }
    else {
      // The single instance is reused for every cell, so the focus border has to be cleared again.
      this.setBorder(null);
    }

    // A null value is shown as an empty cell.
    this.setText(pValue != null ? pValue.toString() : "");
    return this;
  }

}
