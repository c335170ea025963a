/*
 * Draws a panel frame as a light gray rounded box with a slightly darker outline, optionally
 * headed by a small black title. A title raises the top inset from 10 to 30, and paintBorder
 * shifts the box down 20 pixels, so content starts below the heading.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaFonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class PolishedMetalBorder extends AbstractBorder {
	
	private static final Font TITLE_FONT   = AquaFonts.getControlTextSmallFont();
	private static final Color BG_COLOR    = new Color(226,226,226);
	private static final Color BORDER_COLOR = new Color(211,211,211);
	
	private static final Insets BORDER_INSETS        = new Insets(10,10,10,10);
	private static final Insets TITLED_BORDER_INSETS = new Insets(30,10,10,10);
	
	private static final int ARC = 2;
	
	private final String _title;
	
	
	public PolishedMetalBorder() {
		this(null);
	}
	
	public PolishedMetalBorder(String title) {
		_title = title;
	}
	
	@Override
	public Insets getBorderInsets(Component c) {
		// An empty, non-null title still gets the 30-pixel top inset, but paintBorder neither
		// draws it nor moves the box down.
		return ((_title == null) ? BORDER_INSETS : TITLED_BORDER_INSETS);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		Insets i = getBorderInsets(c);
		insets.set(i.top, i.left, i.bottom, i.right);
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (_title != null && !_title.isEmpty()) {
			g.setFont(TITLE_FONT);
			g.setColor(Color.BLACK);
			// The title's baseline sits one font height below the top edge and 10 pixels in. The
			// box then starts 20 pixels lower and is 20 pixels shorter.
			g.drawString(_title, x+10, y+g.getFontMetrics(TITLE_FONT).getHeight());
			y += 20; 
			height -= 20;
		}
		g.setColor(BG_COLOR);
		g.fillRoundRect(x, y, width-1, height-1, ARC, ARC);
		
		g.setColor(BORDER_COLOR);
		g.drawRoundRect(x, y, width-1, height-1, ARC, ARC);
	}
}
