/*
 * Checks Console and ConsoleStream with their streams redirected to byte buffers: labelled
 * messages, ANSI colouring, debug output switched by system properties, prompts fed from byte
 * input, and progress labels. capture and restore swap Console's output and error streams around
 * each test and clear the debug properties, so no settings leak between tests. Prompts go through
 * answer, which builds a separate ConsoleStream for each call and fails the test after ten seconds
 * instead of hanging.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.renbetix.toolchain.lib.util.Console.Color;
import at.renbetix.toolchain.lib.util.Console.Confirm;
import at.renbetix.toolchain.lib.util.Console.InputType;
import at.renbetix.toolchain.lib.util.Console.Style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tests run without a console, so Console writes plain text to its streams. */
class ConsoleTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        // Autoflush, so text reaches the buffer before assertions read it.
        Console.setOut(new PrintStream(out, true));
        Console.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restore() {
        Console.setOut(System.out);
        Console.setErr(System.err);
        // These are process-wide, so they are cleared to keep debug output out of later tests.
        System.clearProperty("console.debug.enabled");
        System.clearProperty("console.debug.class.filter");
    }

    /** Prompts use their own ConsoleStream, so a prompt that hangs cannot lock Console for others. */
    private <T extends Console.Option> T answer(String input, InputType type) {
        ConsoleStream cs = new ConsoleStream();
        cs.setOut(new PrintStream(out, true));
        cs.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        // The prompt runs in a separate thread and is abandoned after ten seconds, so a prompt
        // still waiting for input fails the test.
        return assertTimeoutPreemptively(Duration.ofSeconds(10), () -> cs.<T>input(type, "Frage?"));
    }

    @Test
    void writesLabelsToTheirStreamsAndColoursOnlyWithAnsiSupport() {
        Console.info("%d Dateien", 3);
        Console.warning("Platte fast voll");
        Console.error(new IOException("außen", new IllegalStateException("innen")));
        // Info goes to out, warning and error go to err; error prints the innermost cause's
        // message "innen", not the outer one.
        assertEquals("[INFO] 3 Dateien\n", out.toString());
        assertEquals("[WARNING] Platte fast voll\n[ERROR] innen\n", err.toString());

        // Without ANSI support colorize returns the text unchanged.
        assertEquals("rot", Console.colorize(Color.RED, "rot"));
        Console.enableAnsiColorSupport();
        try {
            // Expected sequence: reset, red (31), bold (1), the formatted text, then reset again.
            assertEquals("\033[0m\033[31m\033[1mrot 1\033[0m", Console.colorize(Color.RED, Style.BOLD, "rot %d", 1));
        } finally {
            Console.disableAnsiColorSupport();
        }
    }

    @Test
    void debugFollowsItsSystemProperties() {
        Console.debug(ConsoleTest.class, "Schritt %d", 1);
        System.setProperty("console.debug.enabled", "true");
        Console.debug(ConsoleTest.class, "Schritt %d", 2);
        System.setProperty("console.debug.class.filter", "x.Other");
        Console.debug(ConsoleTest.class, "Schritt %d", 3);
        // Only the second call prints: the first came before debug was enabled, and the third is
        // filtered out because the filter names a different class.
        assertEquals("[DEBUG][" + ConsoleTest.class.getName() + "] Schritt 2\n", err.toString());
    }

    @Test
    void promptsReadTheirAnswersFromRedirectedInput() {
        // "n" answers NO, and a bare newline takes the default YES.
        assertSame(Confirm.NO, answer("n", InputType.CONFIRM));
        assertSame(Confirm.YES, answer("\n", InputType.CONFIRM));
        out.reset();
        // "x" is not a valid key and brings a second prompt, which "y" then answers.
        assertSame(Confirm.YES, answer("xy", InputType.CONFIRM));
        // A limit of -1 keeps trailing empty parts, so the number of parts minus one is the number
        // of times "Frage?" was printed.
        assertEquals(2, out.toString().split("Frage\\?", -1).length - 1, "asks again after a wrong key");

        assertEquals("Wien", this.<Console.Text>answer("Wien\nLinz\n", InputType.TEXT).getValue());
        assertArrayEquals("geheim".toCharArray(), this.<Console.Password>answer("geheim\n", InputType.PASSWORD).getKeys());
        // without a console and without pending input neither text nor a pause waits
        assertEquals("no console", this.<Console.Text>answer("", InputType.TEXT).getValue());
        // A pause with no input returns key 0.
        assertEquals(0, this.<Console.Pause>answer("", InputType.PAUSE).getKey());
    }

    @Test
    void promptsTakeOnlyTheirLineFromThePipeAndStopAtItsEnd() {
        ConsoleStream cs = new ConsoleStream();
        cs.setOut(new PrintStream(out, true));
        // CRLF after the first line, LF after the second, and a final "n" with no line end.
        cs.setIn(new ByteArrayInputStream("Wien\r\nLinz\nn".getBytes(StandardCharsets.UTF_8)));
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals("Wien", cs.<Console.Text>input(InputType.TEXT, "Ort?").getValue());
            assertEquals("Linz", cs.<Console.Text>input(InputType.TEXT, "Ort?").getValue());
            // The percent sign in the argument is printed literally because it is passed as a
            // format argument, not as part of the format.
            assertSame(Confirm.NO, cs.input(InputType.CONFIRM, "'%s' löschen?", "50%.log"));
            // With the input used up, a further confirm answers NO.
            assertSame(Confirm.NO, cs.input(InputType.CONFIRM, "Weiter?"));
        });
        assertTrue(out.toString().contains("'50%.log' löschen?\n"));
        // A password with no line end is still read in full.
        assertArrayEquals("geheim".toCharArray(), this.<Console.Password>answer("geheim", InputType.PASSWORD).getKeys());
    }

    @Test
    void enterFromARawTerminalConfirms() {
        // A lone carriage return, as a raw terminal sends for Enter, counts as the default YES.
        assertSame(Confirm.YES, answer("\r", InputType.CONFIRM));
    }

    @Test
    void progressEndsWithItsLabelAndIndentsPromptsWhileShown() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log stream receives the ANSI escape codes even though out gets plain text.
        Console.logToStream(log);
        Console.Progress progress = Console.Progress.start("Entpacke %s", "a.zip");
        assertSame(progress, Console.Progress.current());
        progress.done();
        assertTrue(log.toString().contains("\033[32m"), "green label in the log");
        Console.Progress.start("Kopiere").failed();
        assertTrue(log.toString().contains("\033[31m"), "red label in the log");

        out.reset();
        // The prompt output is expected to start with nine spaces of indentation, which the test
        // name links to a progress line being shown.
        answer("j\ny", InputType.CONFIRM);
        assertTrue(out.toString().startsWith("         Frage?\n"));
    }
}
