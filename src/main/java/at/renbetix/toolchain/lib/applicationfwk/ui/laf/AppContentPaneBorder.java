package at.renbetix.toolchain.lib.applicationfwk.ui.laf;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border of JPanel contentPane
 */
public class AppContentPaneBorder extends AbstractBorder {
  /**
   * Same light grey is used for the top line and, when present, the bottom line.
   */
  static final Color BORDER_COLOR = new Color(0xD5, 0xD5, 0xD5);
  /**
   * One pixel top and bottom and none at the sides, matching the horizontal lines painted below.
   */
  private final Insets _insets = new Insets(1, 0, 1, 0);

  /**
   * returns the insets of the border.
   * @param c the component for which this border insets value applies
   */
  @Override
  public Insets getBorderInsets(Component c) {
    // The same Insets instance is returned on every call, so a caller that changes it changes it
    // for all later calls.
    return _insets;
  }

  /**
   * paints the border for the specified component
   * with the specified position and size.
   * @param c the component for which this border is being painted
   * @param g the paint graphics
   * @param x the x position of the painted border
   * @param y the y position of the painted border
   * @param width the width of the painted border
   * @param height the height of the painted border
   */
  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.setColor(BORDER_COLOR);
    g.drawLine(x, y, width - 1, y);

    // The bottom line is drawn only for a Window with a status bar; otherwise the bottom inset
    // stays blank.
    if ((c instanceof Window) && (((Window)c).getStatusBar() != null)) {
      g.drawLine(x, height - 1, width, height - 1);
    }
  }
}
