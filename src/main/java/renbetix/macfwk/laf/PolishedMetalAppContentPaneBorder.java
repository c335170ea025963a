/*
 * Paints a one-pixel gray line along the top of a component and, when the component is a Window
 * whose status bar is set, a second line along the bottom. The insets reserve one pixel above and
 * below so that content never covers either line.
 */
package renbetix.macfwk.laf;

import renbetix.appfwk.ui.Window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class PolishedMetalAppContentPaneBorder extends AbstractBorder {
	
	private static final Color BORDER_COLOR = new Color(174,174,174);
	
	private final Insets _insets = new Insets(1,0,1,0);
	
	@Override
	public Insets getBorderInsets(Component c) {
		return (_insets);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets i) {
		i.top = _insets.top;
		i.left = _insets.left;
		i.bottom = _insets.bottom;
		i.right = _insets.right;
		return (i);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.setColor(BORDER_COLOR);
		g.drawLine(x, y, w-1, y);
		if ((c instanceof Window) && (((Window) c).getStatusBar() != null)) {
			g.drawLine(x, h-1, w, h-1);
		}
	}

}
