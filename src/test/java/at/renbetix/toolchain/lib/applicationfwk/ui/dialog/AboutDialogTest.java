/*
 * Opens the about dialog through the first item of the main window's first menu. Checks the
 * dialog's title, that its name label is not cut off, its version label, and that Schließen closes
 * it.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.dialog;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class AboutDialogTest {

    @Test
    void applicationMenuOpensTheAboutDialogWhenNoHandlerIsSet() throws Exception {
        JMenuItem vAbout = mainWindow().getRootPane().getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Über Test", vAbout.getText());
        // doClick is started through later because the dialog blocks until it is closed; its
        // result is awaited only after Schließen has been clicked.
        var vOpen = later(() -> { vAbout.doClick(); return null; });

        JDialog vDialog = dialog("Über Test");
        JLabel vName = find(vDialog, JLabel.class, l -> "RenbeTix Test".equals(l.getText()));
        // The label must be laid out at least as wide as its preferred width, which means the text
        // is shown in full.
        assertTrue(vName.getWidth() >= vName.getPreferredSize().width, "Name nicht abgeschnitten");
        assertNotNull(find(vDialog, JLabel.class, l -> "Version 1.0.0".equals(l.getText())));

        onEdt(() -> button(vDialog, "Schließen").doClick());
        vOpen.get(10, TimeUnit.SECONDS);
        assertFalse(vDialog.isShowing());
    }
}
