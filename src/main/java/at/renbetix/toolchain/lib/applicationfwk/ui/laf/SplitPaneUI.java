package at.renbetix.toolchain.lib.applicationfwk.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI registered by Application under the "SplitPaneUI" key; UIManager creates it
 * through createUI.
 */
public class SplitPaneUI extends BasicSplitPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new SplitPaneUI();
    }
}
