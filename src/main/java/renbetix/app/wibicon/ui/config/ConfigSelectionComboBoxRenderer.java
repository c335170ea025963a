/*
 * Draws each combo box entry as a label showing the SelectionProperty's name, in the list's normal
 * or selection colors; the single label instance is reused and returned for every entry.
 */
package renbetix.app.wibicon.ui.config;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * @brief Cell Renderer für ComboBox Einträge
 */
public class ConfigSelectionComboBoxRenderer extends JLabel implements ListCellRenderer {

  public ConfigSelectionComboBoxRenderer() {
    super();
    // Without opacity the background colors set while rendering would not be painted.
    this.setOpaque(true);
  }

  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   *      java.lang.Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex,
      boolean pIsSelected, boolean pCellHasFocus) {
    // Every item in the list must be a SelectionProperty, or this cast throws ClassCastException.
    this.setText(((SelectionProperty) pValue).getName());
    this.setBackground(pIsSelected ? pList.getSelectionBackground() : pList.getBackground());
    this.setForeground(pIsSelected ? pList.getSelectionForeground() : pList.getForeground());
    return this;
  }
}
