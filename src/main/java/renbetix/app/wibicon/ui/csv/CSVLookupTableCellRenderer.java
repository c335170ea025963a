package renbetix.app.wibicon.ui.csv;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * @brief Benutzerdefinierter Zellenrenderer, um die CSV-Table Zellen im vorgesehenen Layout
 *        darzustellen; Zeilen werden mit einem Icon versehen, falls der Wert der zweiten
 *        Spalte mit dem Vergleichswert übereinstimmt
 */
public class CSVLookupTableCellRenderer extends JLabel implements TableCellRenderer {

  /**
   * A null value never matches, because equals(null) is false. In that case no row gets the icon.
   */
  protected Object mValueToCompare = null;

  public CSVLookupTableCellRenderer() {
    super();
    this.setOpaque(true);
  }

  /**
   * @param pValue Wert, mit dem die Werte der zweiten Spalte verglichen werden sollen
   */
  public void setValueToCompare(Object pValue) {
    // Renderers are only called during painting, so the table must be repainted for a new value to
    // show.
    mValueToCompare = pValue;
  }

  /**
   * @return Returns the valueToCompare.
   */
  public Object getValueToCompare() {
    return mValueToCompare;
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected,
      boolean pHasFocus, int pRowIdx, int pColIdx) {
    if (pIsSelected) {
      this.setBackground(pTable.getSelectionBackground());
      this.setForeground(pTable.getSelectionForeground());
    }
    else {
      this.setBackground(pTable.getBackground());
      this.setForeground(pTable.getForeground());
    }

    // The check uses model column 1 of the same row, not pValue. A null value there throws
    // NullPointerException.
    if (pTable.getModel().getValueAt(pRowIdx, 1).equals(mValueToCompare)) {
      this.setIcon(AppUtil.getIcon("ok"));
    }
    else {
      // The icon must be cleared because this one instance renders every cell.
      this.setIcon(null);
    }

    // A null value is shown as an empty cell.
    this.setText(pValue != null ? pValue.toString() : "");
    return this;
  }
}
