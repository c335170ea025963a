/*
 * Scroll pane delegate that, on every paint, gives a scroll pane whose direct parent is a
 * JSplitPane an empty border. Other scroll panes keep their Aqua border.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaScrollPaneUI;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class PolishedMetalScrollPaneUI extends AquaScrollPaneUI {
	
	/**
	 * A single empty border is shared by every scroll pane this delegate handles.
	 */
	private static final Border mEmptyBorder = BorderFactory.createEmptyBorder();

	public static ComponentUI createUI(JComponent pComponent) {
		return new PolishedMetalScrollPaneUI();
	}
	
	@Override
    public void paint(Graphics pGraphics, JComponent pComponent) 
	{
		if ((pComponent.getParent() instanceof JSplitPane)) {
			pComponent.setBorder(mEmptyBorder);
		}
    	super.paint(pGraphics, pComponent);
	}
}
