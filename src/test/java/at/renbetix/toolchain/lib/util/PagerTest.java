/*
 * Checks Pager when there is no console, and the syntax file shipped for install logs. Without a
 * console, both open variants copy their content unchanged to Console's output, so the first test
 * redirects that stream and restores it in finally. The second test loads the syntax file as a
 * resource and runs JLine's SyntaxHighlighter over one log line.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jline.builtins.SyntaxHighlighter;
import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStyle;
import org.junit.jupiter.api.Test;

class PagerTest {

    @Test
    void copiesToStdoutWithoutAConsole() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console.setOut(new PrintStream(out, true));
        try {
            Pager pager = Console.pager();
            pager.setSyntax(Pager.Syntax.CO_INSTALL_LOG);
            pager.open("log", "[INFO] eins\n");
            pager.open("stdin", new ByteArrayInputStream("[ERROR] zwei\n".getBytes(StandardCharsets.UTF_8)));
        } finally {
            Console.setOut(System.out);
        }
        assertEquals("[INFO] eins\n[ERROR] zwei\n", out.toString());
    }

    @Test
    void installLogSyntaxIsShippedAndHighlightsLabels() {
        String rc = Resource.getAsUrl("jless/" + Pager.Syntax.CO_INSTALL_LOG.rcfile()).toString();
        AttributedString line = SyntaxHighlighter.build(rc).highlight("[ERROR] kein ZIP");
        // Index 1 lies inside the "[ERROR]" label and gets a style; index 10 lies in the message
        // text and keeps the default style.
        assertNotEquals(AttributedStyle.DEFAULT, line.styleAt(1));
        assertEquals(AttributedStyle.DEFAULT, line.styleAt(10));
    }
}
