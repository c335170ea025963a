/*
 * Helpers for Swing tests that build the application with its main window once per JVM and drive
 * it from the test thread. Work that must return is run with onEdt. Calls that open a modal dialog
 * go through later, so the test thread stays free while the dialog blocks the event thread. dialog
 * polls through await until that dialog is visible, and find, button and press then locate
 * components in its tree and click them with synthetic mouse events.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui;

import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.util.Version;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Hilfen für Swing-Tests unter Xvfb: Anwendung mit Hauptfenster, modale Dialoge, Suche im Komponentenbaum. */
public final class SwingTestSupport {
    private static Window sMainWindow = null;

    private SwingTestSupport() {
    }

    /** Baut die Anwendung wie ein Programm (Application, Hauptfenster, exec) einmal pro JVM. */
    public static synchronized Window mainWindow() {
        // Together with synchronized, this null check builds a single Application and main window,
        // and every later call returns the same window.
        if (sMainWindow == null) {
            Application vApp = new Application("Test", new Version(1, 0, 0));
            sMainWindow = new Window();
            sMainWindow.setTitle("Hauptfenster");
            sMainWindow.setSize(500, 400);
            vApp.setMainWindow(sMainWindow);
            // onEdt waits until exec has returned on the event thread, so the window is ready
            // before this method returns.
            onEdt(vApp::exec);
        }
        return sMainWindow;
    }

    public static void onEdt(Runnable pRunnable) {
        try {
            // Checked exceptions from invokeAndWait are wrapped in IllegalStateException, so
            // callers need no throws clause.
            SwingUtilities.invokeAndWait(pRunnable);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Startet einen (modalen, also blockierenden) Aufruf auf dem EDT, ohne zu warten. */
    public static <T> FutureTask<T> later(Callable<T> pCall) {
        FutureTask<T> vTask = new FutureTask<>(pCall);
        // invokeLater returns at once, so a modal call blocks only the event thread. The test then
        // reads the result or exception from the FutureTask once the dialog has closed.
        SwingUtilities.invokeLater(vTask);
        return vTask;
    }

    public static void await(BooleanSupplier pCondition) {
        // The condition is checked on the calling thread every 20 ms, for at most 10 seconds.
        long vEnd = System.currentTimeMillis() + 10000;
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > vEnd) throw new AssertionError("Zeitüberschreitung");
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Wartet auf den sichtbaren Dialog mit diesem Titel (null: ohne Titel). */
    public static JDialog dialog(String pTitle) {
        // A one-element array lets the lambda store its result. If several dialogs match, the last
        // one in getWindows order is kept.
        JDialog[] vFound = new JDialog[1];
        await(() -> {
            for (java.awt.Window vWin : java.awt.Window.getWindows())
                if (vWin instanceof JDialog && vWin.isShowing() && Objects.equals(pTitle, ((JDialog) vWin).getTitle()))
                    vFound[0] = (JDialog) vWin;
            return vFound[0] != null;
        });
        return vFound[0];
    }

    /** Erste Komponente der Klasse im Baum, die die Bedingung erfüllt, sonst null. */
    public static <T extends Component> T find(Component pRoot, Class<T> pType, Predicate<T> pCondition) {
        // The search is depth first: the root is tested before its children, and children are
        // tested in component order.
        if (pType.isInstance(pRoot) && pCondition.test(pType.cast(pRoot))) return pType.cast(pRoot);
        if (pRoot instanceof Container)
            for (Component vChild : ((Container) pRoot).getComponents()) {
                T vFound = find(vChild, pType, pCondition);
                if (vFound != null) return vFound;
            }
        return null;
    }

    /** Linksklick (drücken, loslassen, klicken) an dieser Stelle der Komponente. */
    public static void press(Component pTarget, Point pAt) {
        for (int vId : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            pTarget.dispatchEvent(new MouseEvent(pTarget, vId, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                    pAt.x, pAt.y, 1, false, MouseEvent.BUTTON1));
    }

    /** Klick in die Mitte einer Tabellenzelle. */
    public static void press(JTable pTable, int pRow, int pColumn) {
        // Passing false leaves out the cell spacing. For example, a cell at x=100, y=32 with width
        // 80 and height 16 is clicked at (140, 40).
        Rectangle vCell = pTable.getCellRect(pRow, pColumn, false);
        press(pTable, new Point((int) vCell.getCenterX(), (int) vCell.getCenterY()));
    }

    public static JButton button(Component pRoot, String pText) {
        // The text must match exactly and case-sensitively, so a button whose text is null never
        // matches.
        return find(pRoot, JButton.class, b -> pText.equals(b.getText()));
    }
}
