/*
 * Exercises EventHandler.registerEvent, which returns a listener that forwards a named event to a
 * method of a target object named by a string, and EventHandler.invokeMethod. The private methods
 * here are those targets and append each call to mCalls. The two veto overloads throw, so one test
 * can check that a vetoing callback stops a tree expansion, a tree collapse and an internal frame
 * close.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.event;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.text.Document;
import javax.swing.tree.ExpandVetoException;

import org.junit.jupiter.api.Test;

class EventHandlerTest {
    /**
     * Collects each callback in call order; the second test compares it with the expected sequence
     * and then reads entry 3.
     */
    private final List<String> mCalls = new ArrayList<>();

    private void clicked(ActionEvent pEvent) {
        mCalls.add("click " + pEvent.getActionCommand());
    }

    /**
     * Receives the extra argument passed to registerEvent or invokeMethod instead of the event.
     */
    private void typed(String pField) {
        mCalls.add("insert " + pField);
    }

    /**
     * Takes no parameter, so the callback must be invoked without the event.
     */
    private void erased() {
        mCalls.add("remove");
    }

    /**
     * Overloaded with the next method; the test relies on the event's type selecting the matching
     * veto.
     */
    private void veto(TreeExpansionEvent pEvent) throws ExpandVetoException {
        throw new ExpandVetoException(pEvent);
    }

    private void veto(PropertyChangeEvent pEvent) throws PropertyVetoException {
        throw new PropertyVetoException("gesperrt", pEvent);
    }

    @Test
    void aVetoFromTheCallbackStopsTheChange() {
        onEdt(() -> {
            JTree vTree = new JTree();
            // The listener returned here is not added. The collapse below is still expected to be
            // vetoed, so both registrations on this tree are served by the listener added next.
            EventHandler.registerEvent(vTree, "treeWillCollapse", this, "veto");
            vTree.addTreeWillExpandListener(EventHandler.registerEvent(vTree, "treeWillExpand", this, "veto"));
            // In a default JTree's sample model, row 1 starts collapsed and row 0, the root,
            // starts expanded, so each unchanged state shows a veto.
            vTree.expandRow(1);
            assertFalse(vTree.isExpanded(1));
            vTree.collapseRow(0);
            assertTrue(vTree.isExpanded(0));

            // A closable frame, so setClosed passes through the vetoable property change that the
            // callback rejects.
            JInternalFrame vFrame = new JInternalFrame("Kennzahl", false, true);
            vFrame.addVetoableChangeListener(EventHandler.registerEvent(vFrame, "vetoableChange", this, "veto"));
            assertThrows(PropertyVetoException.class, () -> vFrame.setClosed(true));
            assertFalse(vFrame.isClosed());
        });
    }

    @Test
    void registeredCallbacksFireWithTheEventOrTheGivenParameters() {
        JButton vButton = new JButton("Ok");
        vButton.addActionListener(EventHandler.registerEvent(vButton, "actionPerformed", this, "clicked"));
        JTextField vField = new JTextField();
        Document vDoc = vField.getDocument();
        EventHandler.registerEvent(vDoc, "removeUpdate", this, "erased");
        vDoc.addDocumentListener(EventHandler.registerEvent(vDoc, "insertUpdate", this, "typed", "Name"));

        onEdt(() -> {
            vButton.doClick();
            // Setting "abc" on the empty field fires one insert, and clearing it fires one remove,
            // which gives the expected three entries.
            vField.setText("abc");
            vField.setText("");
        });
        assertEquals(List.of("click Ok", "insert Name", "remove"), mCalls);

        // invokeMethod reports true when a method with that name ran and false when none exists.
        assertTrue(EventHandler.invokeMethod(this, "typed", "x"));
        assertFalse(EventHandler.invokeMethod(this, "fehlt"));
        assertEquals("insert x", mCalls.get(3));
    }
}
