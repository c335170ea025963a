/*
 * Checks that an Application whose main window has no menu bar gives that window one, and that the
 * first menu of that menu bar is titled with the application name.
 */
package renbetix.appfwk;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;

import org.junit.jupiter.api.Test;

class ApplicationTest {

    @Test
    void mainWindowWithoutMenuBarGetsTheApplicationMenu() {
        // Die alte Resource findet ihr Verzeichnis nur über co.app.home: dasselbe wie die neue.
        System.setProperty("co.app.home", at.renbetix.toolchain.lib.util.Resource.getApplicationHome().getPath());
        Application vApp = new Application("Alt", 1.0F, true);
        vApp.setAboutMenuCallback("close");
        Window vWindow = new Window();
        vApp.setMainWindow(vWindow);
        onEdt(vApp::exec);
        // The property is needed only while exec runs, so it is removed before the check.
        System.clearProperty("co.app.home");
        try {
            assertEquals("Alt", vWindow.getRootPane().getJMenuBar().getMenu(0).getText());
        } finally {
            // Closing in finally releases the window even when the menu check fails.
            onEdt(vWindow::close);
        }
    }
}
