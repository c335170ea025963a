package renbetix.macfwk.laf;

import com.apple.laf.AquaPanelUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ComponentUI;

public class PolishedMetalPanelUI extends AquaPanelUI {
	public static ComponentUI createUI(JComponent component) {
		return (new PolishedMetalPanelUI());
	}
	
	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Not opaque, so the parent background shows through.
		c.setOpaque(false);
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		// On the first paint, a TitledBorder or EmptyBorder is replaced by PolishedMetalBorder,
		// which keeps the title but not the empty border's insets. Later paints skip this, and
		// other borders, the MatteBorder subclass of EmptyBorder among them, are kept.
		if ((c.getBorder() != null) 
				&& !(c.getBorder() instanceof PolishedMetalBorder)) {
			
			if (c.getBorder() instanceof TitledBorder) {
				TitledBorder border = (TitledBorder) c.getBorder();
				String title = border.getTitle();
				c.setBorder(new PolishedMetalBorder(title));
			}
			else if (c.getBorder() instanceof EmptyBorder && !(c.getBorder() instanceof MatteBorder)) {
				c.setBorder(new PolishedMetalBorder());
			}
		}
		super.paint(g, c);
	}
}
