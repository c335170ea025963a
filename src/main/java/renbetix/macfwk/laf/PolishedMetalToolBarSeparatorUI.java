/*
 * Toolbar separator delegate whose paint draws nothing. Separators keep whatever layout space the
 * Aqua superclass gives them.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaToolBarSeparatorUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class PolishedMetalToolBarSeparatorUI extends AquaToolBarSeparatorUI {
	
	public static ComponentUI createUI(JComponent component) {
		return (new PolishedMetalToolBarSeparatorUI());
	}
	
	
	@Override
	public void paint(Graphics grphcs, JComponent jc) {
	}

}
