/*
 * Installs a button delegate that sets button text to 11 points, selects Aqua's "text" button type
 * and swaps in a border that draws toolbar icon buttons as a compact bezel. The bezel is sized to
 * the icon and centered horizontally. The same isToolButton test decides both the painted bezel
 * size and the insets that are reported.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaButtonBorder;
import com.apple.laf.AquaButtonUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class PolishedMetalButtonUI extends AquaButtonUI {
	
	private String _text;
	
	public static ComponentUI createUI(JComponent component) {
		return (new PolishedMetalButtonUI());
	}
	
	@Override
	public void installUI(JComponent component) {
		super.installUI(component);

	    final AbstractButton btn = (AbstractButton) component;
	    
	    btn.setFont(btn.getFont().deriveFont(11.0f));
		btn.putClientProperty("JButton.buttonType", "text");
		btn.setBorder(new AquaButtonBorder.Dynamic() {

			@Override
			protected void doButtonPaint(AbstractButton ab, ButtonModel bm, Graphics g, int x, int y, int w, int h) {
				int hn = h;
				int wn = w;
				int xn = x;
				
				if (isToolButton(ab)) {
					// Calling super reaches Aqua's insets, not the override below, so left and
					// right here keep Aqua's values rather than 4.
					Insets bi = super.getBorderInsets(ab);
					bi.top += 2;
					Icon i = ab.getIcon();
					// For example, a 24x24 icon gives a height of top+bottom+26 and a width of
					// left+right+18. The xn value then centers that width within w.
					hn = bi.top+bi.bottom+i.getIconHeight()+2;
					wn = bi.right+bi.left+i.getIconWidth()-6;
					xn = w / 2 - wn / 2; 
				}
				
				super.doButtonPaint(ab, bm, g, xn, y, wn, hn);
			}

			@Override
			public Insets getBorderInsets(Component cmpnt) {
				Insets bi = super.getBorderInsets(cmpnt);
				AbstractButton ab = (AbstractButton) cmpnt;
				if (isToolButton(ab)) {
					bi.top += 2;
					bi.left = 4;
					bi.right = 4;
				}
				return bi;
			}

			private boolean isToolButton(AbstractButton btn) {
				// A button counts as a tool button only if it sits directly in a JToolBar, has an
				// icon, and has either no text or text placed below the icon.
				return (btn.getParent() instanceof JToolBar) 
						&& (btn.getIcon() != null)
						&& ((btn.getText() == null) || btn.getText().isEmpty()
								|| (btn.getVerticalTextPosition() == SwingUtilities.BOTTOM));
			}
			
		});
	}
}
