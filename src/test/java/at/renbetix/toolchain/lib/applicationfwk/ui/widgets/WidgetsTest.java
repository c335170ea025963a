/*
 * Drives the framework's Swing widgets inside real windows and checks their behaviour: a list
 * editor with move, add and delete buttons, a table whose group rows span all columns, a document
 * viewer for XML and plain text, two progress dialogs that run a callback given by method name, a
 * sortable table with clickable header icons, and a link button and group label. Most tests build
 * a widget and open it through show. They then press buttons and assert on the event dispatch
 * thread via onEdt. Callbacks report into mCalls. mRelease holds the load callback back until the
 * test releases it.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.listener.ListViewListener;
import at.renbetix.toolchain.lib.applicationfwk.ui.model.GroupableTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WidgetsTest {
    /**
     * Records each listener or callback call in the order it happened; it is synchronized because
     * callbacks append to it while the test thread reads it.
     */
    private final List<String> mCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps load waiting so the progress dialog can be inspected while the callback is still
     * running; load gives up after ten seconds and records its call anyway.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    /** zwei Gruppen, nur "Forschung" ist auswählbar */
    static class Kapitel extends GroupableTableModel {
        /**
         * Index 0 of each row array is the group title and the rest are its member rows, so group
         * 0 has two rows and group 1 has one.
         */
        final String[][] mRows = { { "Lehre", "1.1", "1.2" }, { "Forschung", "2.1" } };
        /**
         * One selection flag per group, written when a group row is toggled.
         */
        final boolean[] mSelected = new boolean[2];

        public int getGroupCount() { return mRows.length; }
        public Object getGroup(int pGroup) { return mRows[pGroup][0]; }
        /**
         * Minus one because index 0 holds the title, not a row.
         */
        public int getRowCount(int pGroup) { return mRows[pGroup].length - 1; }
        public boolean isGroupSelectable(int pGroup) { return pGroup == 1; }
        public void setGroupSelected(int pGroup, boolean pSelected) { mSelected[pGroup] = pSelected; }
        public boolean isGroupSelected(int pGroup) { return mSelected[pGroup]; }
        /**
         * pRow + 1 skips the title; column 0 gets no prefix, so group 1, row 0, column 1 reads
         * "Wert 2.1".
         */
        public Object getValueAt(int pGroup, int pRow, int pColumn) { return (pColumn == 0 ? "" : "Wert ") + mRows[pGroup][pRow + 1]; }
        public void setValueAt(Object pValue, int pGroup, int pRow, int pColumn) { }
        public int getColumnCount() { return 2; }
        /**
         * isRowGroup is inherited from GroupableTableModel and takes a flat table row, so only
         * group rows report editable.
         */
        public boolean isCellEditable(int pRow, int pColumn) { return isRowGroup(pRow); }
    }

    /**
     * Found through the name "opened" passed to addActionToGroupHeader, so it must keep that name
     * and its single String parameter.
     */
    private void opened(String pGroup) {
        mCalls.add("geöffnet " + pGroup);
    }

    /**
     * Run through ProgressIndicator by the name "load"; it blocks on mRelease before recording, so
     * the test can see the dialog while the callback is unfinished.
     */
    private void load(String pWhat) throws InterruptedException {
        mRelease.await(10, TimeUnit.SECONDS);
        mCalls.add("geladen " + pWhat);
    }

    /**
     * Puts pContent into a 400x300 child window of the main window, opens it on the event dispatch
     * thread and looks the dialog up by title, so components have real sizes before a test presses
     * them.
     */
    private static Window show(String pTitle, Component pContent) {
        Window vWindow = new Window(mainWindow(), false);
        vWindow.setTitle(pTitle);
        vWindow.add(pContent);
        vWindow.setSize(400, 300);
        onEdt(vWindow::open);
        dialog(pTitle);
        return vWindow;
    }

    @Test
    void listViewButtonsMoveAddAndDeleteAndTellTheListener() {
        // Mutable list shared with the widget; the listener's add appends to it, and the final
        // assertion shows that moves and deletes change it as well.
        List<String> vItems = new ArrayList<>(List.of("Lehre", "Forschung", "Verwaltung"));
        ListViewWidget vWidget = new ListViewWidget(vItems);
        vWidget.addListViewListener(new ListViewListener() {
            public void addElement() { vItems.add("Neu"); mCalls.add("add"); }
            public void deleteElement() { mCalls.add("delete"); }
            public void moveElementUp() { mCalls.add("up"); }
            public void moveElementDown() { mCalls.add("down"); }
        });
        Window vWindow = show("Liste", vWidget);
        JList<?> vList = find(vWidget, JList.class, l -> true);

        onEdt(() -> {
            // With the first item selected, Up is disabled and Delete is enabled.
            vList.setSelectedIndex(0);
            assertFalse(button(vWidget, "Auf").isEnabled());
            assertTrue(button(vWidget, "Löschen").isEnabled());
            // The selection moves with the item, so after Down "Lehre" is selected at index 1.
            button(vWidget, "Ab").doClick();
            assertEquals("Lehre", vList.getSelectedValue());
            assertEquals(1, vList.getSelectedIndex());
            button(vWidget, "Auf").doClick();
            button(vWidget, "Hinzufügen").doClick();
            // After Up the order is Lehre, Forschung, Verwaltung, and Add has appended "Neu", so
            // index 1 is Forschung and Delete leaves [Lehre, Verwaltung, Neu].
            vList.setSelectedIndex(1);
            button(vWidget, "Löschen").doClick();
            assertEquals("[Lehre, Verwaltung, Neu]", vList.getModel().toString());
            // Nothing is selected after the delete, so all three selection-dependent buttons are
            // disabled.
            assertFalse(button(vWidget, "Auf").isEnabled() || button(vWidget, "Ab").isEnabled() || button(vWidget, "Löschen").isEnabled());
            vWindow.close();
        });
        assertEquals(List.of("Lehre", "Verwaltung", "Neu"), vItems);
        // One listener call per click, in click order.
        assertEquals(List.of("down", "up", "add", "delete"), mCalls);
    }

    @Test
    void groupRowsSpanTheTableToggleTheirSelectionAndRunHeaderActions() {
        Kapitel vModel = new Kapitel();
        GroupableTable vTable = new GroupableTable(vModel);
        vTable.addActionToGroupHeader("Öffnen", this, "opened");
        Window vWindow = show("Gruppen", new JScrollPane(vTable));

        // Two group rows plus three member rows: Lehre at 0, its rows at 1 and 2, Forschung at 3
        // and its row at 4.
        assertEquals(5, vTable.getRowCount());
        // A group row returns its title in column 1 too.
        assertEquals("Forschung", vTable.getValueAt(3, 1));
        assertEquals("Wert 2.1", vTable.getValueAt(4, 1));
        Rectangle vHeader = vTable.getCellRect(3, 1, true);
        // A group row's cell rectangle is as wide as the whole table, even when asked for column
        // 1.
        assertEquals(vTable.getWidth(), vHeader.width);
        // With two equal columns the centre is the column border, so 50 pixels to its right would
        // normally be column 1; columnAtPoint still reports 0, so a press anywhere on a group row
        // hits its single spanning cell.
        Point vCenter = new Point((int) vHeader.getCenterX() + 50, (int) vHeader.getCenterY());
        assertEquals(0, vTable.columnAtPoint(vCenter));

        // Pressing the selectable group 1 marks it as selected in the model.
        onEdt(() -> press(vTable, vCenter));
        assertTrue(vModel.isGroupSelected(1));
        CellRendererPane vPane = find(vTable, CellRendererPane.class, p -> true);
        // Paints the whole table into a throwaway image, with the clip set to the full table so
        // every row is rendered.
        Runnable vPaint = () -> {
            Graphics vGraphics = new BufferedImage(vTable.getWidth(), vTable.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics();
            vGraphics.setClip(0, 0, vTable.getWidth(), vTable.getHeight());
            vTable.paint(vGraphics);
        };
        onEdt(() -> {
            vPaint.run();
            // The renderer count after one paint is the baseline; two more paints must leave it
            // unchanged.
            int vRenderers = vPane.getComponentCount();
            vPaint.run();
            vPaint.run();
            assertEquals(vRenderers, vPane.getComponentCount(), "Renderer sammeln sich an");
        });

        // Read from a package-visible field; after layout it holds two child components, and the
        // second one is the header action.
        var vRenderer = vTable.mDefaultGroupCellRenderer;
        // Waits until the action component has been given a width, so its x position is final.
        await(() -> vRenderer.getComponentCount() == 2 && vRenderer.getComponent(1).getWidth() > 0);
        // Row 0's spanning cell starts at the table origin, so renderer x equals table x; pressing
        // 2 pixels into the action at half the row height calls opened with group 0's title.
        onEdt(() -> press(vTable, new Point(vRenderer.getComponent(1).getX() + 2, vTable.getRowHeight() / 2)));
        assertEquals(List.of("geöffnet Lehre"), mCalls);
        onEdt(vWindow::close);
    }

    @Test
    void documentViewerShowsXmlWithMarkedTagsAndPlainText(@TempDir Path pDir) throws Exception {
        Path vXml = Files.writeString(pDir.resolve("bericht.xml"), "<bericht>\n<kapitel nr=\"1\">Lehre</kapitel>\n</bericht>\n");
        DocumentViewer vViewer = new DocumentViewer(mainWindow());
        // open runs on another thread through later and is joined only after close, because the
        // test must reach the dialog while open has not returned.
        var vOpen = later(() -> { vViewer.open(vXml.toFile()); return null; });
        JDialog vDialog = dialog("XML Viewer");
        StyledDocument vDoc = find(vDialog, JTextPane.class, p -> true).getStyledDocument();
        String vText = vDoc.getText(0, vDoc.getLength());
        assertTrue(vText.contains("<kapitel nr=\"1\">Lehre</kapitel>"));
        // Checks three tag characters: the first '<', the '>' that ends the opening bericht tag,
        // and the last '>' of "</kapitel>", which is 9 characters after that tag's start.
        for (int vIdx : new int[] { 0, vText.indexOf('>'), vText.indexOf("</kapitel>") + 9 })
            assertTrue(StyleConstants.isBold(vDoc.getCharacterElement(vIdx).getAttributes()), "Tag fett bei " + vIdx);
        AttributeSet vLehre = vDoc.getCharacterElement(vText.indexOf("Lehre")).getAttributes();
        // Text between tags is not bold and is shown in blue.
        assertFalse(StyleConstants.isBold(vLehre));
        assertEquals(Color.BLUE, StyleConstants.getForeground(vLehre));
        // A document of one page shows the page label "Seite 1 von 1".
        assertNotNull(find(vDialog, JLabel.class, l -> "Seite 1 von 1".equals(l.getText())));
        onEdt(vViewer::close);
        vOpen.get(10, TimeUnit.SECONDS);

        // Text given directly as TXT opens in a "Text Viewer" dialog with a JTextArea.
        DocumentViewer vText2 = new DocumentViewer(mainWindow());
        vOpen = later(() -> { vText2.open("Zeile 1", DocumentViewer.DocType.TXT); return null; });
        assertEquals("Zeile 1", find(dialog("Text Viewer"), JTextArea.class, a -> true).getText());
        onEdt(vText2::close);
        vOpen.get(10, TimeUnit.SECONDS);

        // A file that does not exist still opens a Text Viewer with an empty text area, and open
        // completes without an exception, because get would otherwise rethrow it.
        DocumentViewer vMissing = new DocumentViewer(mainWindow());
        vOpen = later(() -> { vMissing.open(pDir.resolve("fehlt.txt").toFile()); return null; });
        assertEquals("", find(dialog("Text Viewer"), JTextArea.class, a -> true).getText());
        onEdt(vMissing::close);
        vOpen.get(10, TimeUnit.SECONDS);
    }

    @Test
    void progressIndicatorShowsWhileTheCallbackRunsAndClosesAfterIt() throws Exception {
        var vRun = later(() -> {
            // executeCallback calls load with "Kapitel" and returns only after it, so it runs
            // through later.
            new ProgressIndicator(mainWindow(), "Daten werden geladen...").executeCallback(this, "load", "Kapitel");
            return null;
        });
        // The progress dialog is looked up with a null title.
        JDialog vWindow = dialog(null);
        assertEquals("Daten werden geladen...", find(vWindow, JProgressBar.class, b -> true).getString());
        // Still empty because load is waiting on mRelease.
        assertTrue(mCalls.isEmpty());
        mRelease.countDown();
        vRun.get(10, TimeUnit.SECONDS);
        assertEquals(List.of("geladen Kapitel"), mCalls);
        // Once the callback has returned, the dialog is no longer showing.
        assertFalse(vWindow.isShowing());
    }

    @Test
    void progressIndicatorV2ClosesWhenTheCallbackIsMissing() throws Exception {
        Window vParent = mainWindow();
        later(() -> {
            // No method named "fehlt" exists; the test passes when executeCallback returns within
            // ten seconds without throwing.
            new ProgressIndicatorV2(vParent, "XML wird generiert...").executeCallback(this, "fehlt");
            return null;
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    void sortableTableHeaderIconsFollowMovedColumnsAndEachClickTurnsTheOrder() {
        DefaultTableModel vModel = new DefaultTableModel(new Object[][] { { "b", "2" }, { "a", "1" }, { "c", "3" } }, new Object[] { "Name", "Wert" });
        SortableTable<DefaultTableModel> vTable = new SortableTable<>(vModel);
        vTable.setTableModel(vModel);
        // The action goes on model column 1, "Wert"; the icon is a blank 16x16 image because only
        // its click area matters.
        vTable.addActionToHeader(1, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)), e -> mCalls.add("Wert"));
        Window vWindow = show("Sortieren", new JScrollPane(vTable));
        JTableHeader vHeader = vTable.getTableHeader();

        onEdt(() -> {
            // Moves "Wert" to view position 0; the action map stays keyed by model column 1, and
            // its rectangle must follow the move.
            vTable.moveColumn(1, 0);
            Rectangle vIcon = vTable.mActionMap.get(1).get(0).rect;
            // A press 2 pixels inside the recorded icon rectangle fires the action once.
            press(vHeader, new Point(vIcon.x + 2, vIcon.y + 2));
            assertEquals(List.of("Wert"), mCalls);
            // After the move, view column 1 is "Name", which has no icon, so presses at its centre
            // sort.
            Point vName = new Point((int) vHeader.getHeaderRect(1).getCenterX(), 5);
            press(vHeader, vName);
            Object vFirst = vTable.getValueAt(0, 1);
            press(vHeader, vName);
            // The second press turns the order, so a different name ends up in the first row.
            assertNotEquals(vFirst, vTable.getValueAt(0, 1));
            vWindow.close();
        });

        // drei Symbole nebeneinander: jedes ist dort gemalt, wo sein Klickbereich liegt
        SortableTableHeaderRenderer vRenderer = new SortableTableHeaderRenderer();
        Color[] vColors = { Color.RED, Color.GREEN, Color.BLUE };
        Rectangle[] vAreas = new Rectangle[3];
        for (int vIdx = 0; vIdx < 3; vIdx++) {
            BufferedImage vImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Graphics vGraphics = vImage.getGraphics();
            vGraphics.setColor(vColors[vIdx]);
            vGraphics.fillRect(0, 0, 16, 16);
            // addActionIcon returns the click rectangle that the renderer assigns to the icon.
            vAreas[vIdx] = vRenderer.addActionIcon(new ImageIcon(vImage));
        }
        // The renderer needs a size before it can paint; 120 pixels leaves room for three 16-pixel
        // icons.
        vRenderer.setSize(120, 16);
        BufferedImage vPainted = new BufferedImage(120, 16, BufferedImage.TYPE_INT_RGB);
        vRenderer.paint(vPainted.getGraphics());
        // Samples each area's horizontal centre on the middle row, y = 8, and expects that icon's
        // solid colour there.
        for (int vIdx = 0; vIdx < 3; vIdx++)
            assertEquals(vColors[vIdx].getRGB(), vPainted.getRGB((int) vAreas[vIdx].getCenterX(), 8), "Symbol " + vIdx);
    }

    @Test
    void linkButtonAndGroupLabelLookAndActAsAsked() {
        LinkButton vLink = new LinkButton("Hilfe");
        vLink.setActionCommand("help");
        vLink.addActionListener(e -> mCalls.add(e.getActionCommand()));
        GroupLabel vLabel = new GroupLabel("Gruppe");
        JScrollPane vPane = new JScrollPane(vLabel);
        vPane.setColumnHeaderView(vLink);
        Window vWindow = show("Links", vPane);

        onEdt(() -> {
            // doClick sends the command "help" to the listener; the shown text is the label
            // wrapped in HTML underline tags.
            vLink.doClick();
            assertEquals("<html><body><u>Hilfe</u></body></html>", vLink.getText());
            vLink.setEnabled(false);
            // Disabling switches the foreground to light grey.
            assertEquals(Color.LIGHT_GRAY, vLink.getForeground());
            // The label has been laid out inside the scroll pane, so it has a real width and
            // height to paint into.
            BufferedImage vImage = new BufferedImage(vLabel.getWidth(), vLabel.getHeight(), BufferedImage.TYPE_INT_RGB);
            vLabel.paint(vImage.getGraphics());
            // The label's top-right pixel is painted in the look and feel's tree selection
            // background colour.
            assertEquals(UIManager.getColor("Tree.selectionBackground").getRGB(), vImage.getRGB(vImage.getWidth() - 1, 0));
            vWindow.close();
        });
        assertEquals(List.of("help"), mCalls);
    }
}
