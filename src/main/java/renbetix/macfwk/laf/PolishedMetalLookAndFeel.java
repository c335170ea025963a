/*
 * Builds on the Aqua look and feel by naming this package's delegates for trees, panels, scroll
 * panes, toolbar separators and buttons. It also sets the tree colors, the split pane divider and
 * border, and toolbar rollover. The values are written to UIManager rather than to the UIDefaults
 * argument.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaLookAndFeel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class PolishedMetalLookAndFeel extends AquaLookAndFeel {
	
	@Override
	protected void initClassDefaults(UIDefaults uid) {
		super.initClassDefaults(uid);

		// Explicitly set the ComponentUI class names that are installed by this class.
		
		UIManager.put("SplitPane.dividerSize", 1);
		// The divider is one pixel wide and split panes get no border of their own.
		UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());		
		
		UIManager.put("TreeUI", "renbetix.macfwk.laf.PolishedMetalTreeUI");
		UIManager.put("Tree.background", new Color(234, 234, 234));
		UIManager.put("Tree.textBackground", new Color(209, 215, 226));
		// PolishedMetalTreeUI reads this color back when it fills selected rows.
		UIManager.put("Tree.selectionBackground", new Color(57,134,248));
		
		UIManager.put("PanelUI", "renbetix.macfwk.laf.PolishedMetalPanelUI");
		UIManager.put("ScrollPaneUI", "renbetix.macfwk.laf.PolishedMetalScrollPaneUI");

		
		// The border is stored as a class name string, not as a Border instance.
		UIManager.put("AppContentPane.border", "renbetix.macfwk.laf.PolishedMetalAppContentPaneBorder");
		
		UIManager.put("JToolBar.isRollover", Boolean.TRUE);
		
		UIManager.put("ToolBarSeparatorUI", "renbetix.macfwk.laf.PolishedMetalToolBarSeparatorUI");
		
		UIManager.put("ButtonUI", "renbetix.macfwk.laf.PolishedMetalButtonUI");
		
	}
}
