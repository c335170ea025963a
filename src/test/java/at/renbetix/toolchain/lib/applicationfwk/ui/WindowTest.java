/*
 * Opens a confirm dialog with no parent without blocking the test thread, clicks "Ja" on the event
 * thread, and expects OPTION_YES as the answer.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class WindowTest {

    @Test
    void anOptionDialogWithoutParentIsAnsweredOnTheEventThread() throws Exception {
        var vAnswer = later(() -> Window.confirm(null, "Speichern?", "Es gibt nicht gespeicherte Daten."));
        // The modal dialog is found by its title while the answer is still pending.
        JDialog vDialog = dialog("Confirm");
        onEdt(() -> button(vDialog, "Ja").doClick());
        assertEquals(Window.OPTION_YES, vAnswer.get(10, TimeUnit.SECONDS));
    }
}
