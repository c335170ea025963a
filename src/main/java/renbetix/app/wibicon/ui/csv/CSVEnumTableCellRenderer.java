package renbetix.app.wibicon.ui.csv;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * @brief Benutzerdefinierter Zellenrenderer, um die CSV-Table Zellen im vorgesehenen Layout
 *        darzustellen
 */
public class CSVEnumTableCellRenderer extends JLabel implements TableCellRenderer {

  public CSVEnumTableCellRenderer() {
    super();
    this.setOpaque(true);
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected,
      boolean pHasFocus, int pRowIdx, int pColIdx) {
    // Only column 0 gets fixed colours and the border. The selection shows as a gray border rather
    // than a selection background.
    if (pColIdx == 0) {
      // Erste Spalte immer farblich abheben
      this.setBackground(Color.LIGHT_GRAY);
      this.setForeground(Color.BLACK);

      if (pIsSelected) {
        this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      }
      else {
        this.setBorder(null);
      }
    }

    // The 1-based row number is shown and the cell value is ignored. View row 0 displays "1".
    this.setText(String.valueOf(pRowIdx + 1));
    return this;
  }
}
