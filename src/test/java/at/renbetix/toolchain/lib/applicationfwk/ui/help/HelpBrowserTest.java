/*
 * Checks that reopening the help browser resets its navigation. Following a link enables the back
 * button, and showing the index again after closing leaves the button disabled.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.help;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpBrowserTest {

    @Test
    void helpShownAgainStartsWithoutHistory(@TempDir Path pDir) throws Exception {
        // Two temporary HTML pages, where the index links to the second, give the browser a real
        // target to navigate to.
        URL vIndex = Files.writeString(pDir.resolve("index.html"), "<a href=\"seite.html\">Seite</a>").toUri().toURL();
        URL vPage = Files.writeString(pDir.resolve("seite.html"), "Seite").toUri().toURL();
        HelpBrowser vHelp = new HelpBrowser(mainWindow(), "Testhilfe");
        onEdt(() -> vHelp.show(vIndex));
        dialog("Testhilfe");
        onEdt(() -> {
            // Fires the ACTIVATED hyperlink event that a link click produces; the enabled back
            // button then shows that the index was kept as history.
            vHelp.mHtmlPane.fireHyperlinkUpdate(new HyperlinkEvent(vHelp.mHtmlPane, HyperlinkEvent.EventType.ACTIVATED, vPage));
            assertTrue(vHelp.mBackButton.isEnabled());
            vHelp.mHelpWindow.close();
            vHelp.show(vIndex);
            assertFalse(vHelp.mBackButton.isEnabled());
            vHelp.mHelpWindow.close();
        });
    }
}
