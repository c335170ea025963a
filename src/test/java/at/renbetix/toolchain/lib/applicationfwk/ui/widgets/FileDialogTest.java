/*
 * Drives FileDialog in its open and save modes on a temporary directory holding a folder "unter",
 * a.txt and b.csv, created fresh for each test. The helper show starts the blocking showOpenDialog
 * or showSaveDialog through later, finds the dialog by its title, works it on the event thread,
 * and returns the action code. Tests compare that code with FileDialog's ACTION constants and then
 * check the selected file or directory.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import static at.renbetix.toolchain.lib.applicationfwk.ui.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDialogTest {
    /**
     * JUnit supplies a new temporary directory for each test.
     */
    @TempDir
    Path mDir;

    @BeforeEach
    void createFiles() throws Exception {
        Files.createDirectory(mDir.resolve("unter"));
        Files.writeString(mDir.resolve("a.txt"), "a");
        Files.writeString(mDir.resolve("b.csv"), "b");
    }

    /** Zeigt den Dialog wie ein Aufrufer und bedient ihn auf dem EDT, solange er offen ist. */
    private static int show(FileDialog pDialog, boolean pSave, Consumer<JDialog> pDrive) throws Exception {
        // The show method's result is an int action code, awaited for up to ten seconds after
        // pDrive has run.
        var vShow = later(pSave ? pDialog::showSaveDialog : pDialog::showOpenDialog);
        JDialog vDialog = dialog(pSave ? "Speichern" : "Öffnen");
        // pDrive must finish with an action that closes the dialog; otherwise get times out.
        onEdt(() -> pDrive.accept(vDialog));
        return vShow.get(10, TimeUnit.SECONDS);
    }

    private static void doubleClick(JTable pTable, int pRow) {
        // The press selects the row, and the synthetic MOUSE_CLICKED with a click count of 2 then
        // acts as the double click, placed 5 pixels inside the cell.
        press(pTable, pRow, 0);
        Rectangle vCell = pTable.getCellRect(pRow, 0, false);
        pTable.dispatchEvent(new MouseEvent(pTable, MouseEvent.MOUSE_CLICKED, 0, 0, vCell.x + 5, vCell.y + 5, 2, false, MouseEvent.BUTTON1));
    }

    private static String names(JTable pTable) {
        StringBuilder vNames = new StringBuilder();
        // Column 0 holds File objects, and only their names are joined.
        for (int vRow = 0; vRow < pTable.getRowCount(); vRow++) vNames.append(((File) pTable.getValueAt(vRow, 0)).getName()).append(' ');
        return vNames.toString().trim();
    }

    @Test
    void openListsSupportedFilesAndReturnsTheClickedOne() throws Exception {
        FileDialog vFileDialog = new FileDialog(mainWindow(), mDir.toFile());
        // Only .txt files show at first, so b.csv is hidden until the filter switches to all
        // files.
        vFileDialog.addFileExtension("txt", "Text");
        assertEquals(FileDialog.ACTION_OPEN, show(vFileDialog, false, d -> {
            JTable vTable = find(d, JTable.class, t -> true);
            assertEquals("unter a.txt", names(vTable));
            find(d, JComboBox.class, c -> !c.isEditable()).setSelectedIndex(1); // "Alle Dateien"
            assertEquals("unter a.txt b.csv", names(vTable));
            // Nothing is selected yet, so Öffnen starts disabled.
            assertFalse(button(d, "Öffnen").isEnabled());
            press(vTable, 0, 0); // "unter", ohne Ordnerauswahl keine Wahl
            assertFalse(button(d, "Öffnen").isEnabled());
            // Row 1 is a.txt, which enables Öffnen.
            press(vTable, 1, 0);
            button(d, "Öffnen").doClick();
        }));
        assertEquals(mDir.resolve("a.txt").toFile(), vFileDialog.getSelectedFile());

        // Closing the window without a button yields ACTION_UNDEFINED, which differs from the
        // ACTION_CANCEL that Abbrechen gives below.
        assertEquals(FileDialog.ACTION_UNDEFINED, show(vFileDialog, false, d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))));

        assertEquals(FileDialog.ACTION_CANCEL, show(vFileDialog, false, d -> button(d, "Abbrechen").doClick()));
    }

    @Test
    void folderModeOffersDirectoriesOnlyAndReturnsTheChosenOne() throws Exception {
        FileDialog vFileDialog = new FileDialog(mainWindow());
        vFileDialog.enableDirectorySelection(true);
        vFileDialog.setSelectedDirectory(mDir.resolve("unter").toFile());
        // Selecting a directory makes its parent the current directory, so the folder itself
        // appears as an entry.
        assertEquals(mDir.toFile(), vFileDialog.getCurrentDirectory());
        assertEquals(FileDialog.ACTION_OPEN, show(vFileDialog, false, d -> {
            find(d, JComboBox.class, c -> !c.isEditable()).setSelectedItem("Verzeichnisse");
            JTable vTable = find(d, JTable.class, t -> true);
            // With the Verzeichnisse filter only folders are listed.
            assertEquals("unter", names(vTable));
            press(vTable, 0, 0);
            button(d, "Öffnen").doClick();
        }));
        assertEquals(mDir.resolve("unter").toFile(), vFileDialog.getSelectedDirectory());

        File vRoot = File.listRoots()[0];
        // A file system root has no parent, so the root itself becomes the current directory.
        vFileDialog.setSelectedDirectory(vRoot);
        assertEquals(vRoot, vFileDialog.getCurrentDirectory());
    }

    @Test
    void saveTakesTheTypedNameInTheCurrentDirectory() throws Exception {
        FileDialog vFileDialog = new FileDialog(mainWindow(), mDir.toString());
        // A file name without a directory only fills the name field. The result is resolved
        // against the current directory.
        vFileDialog.setSelectedFile(new File("bericht.txt"));
        assertEquals(FileDialog.ACTION_SAVE, show(vFileDialog, true, d -> {
            // The name field is the text field not placed inside a combo box, which excludes an
            // editable combo's editor.
            JTextField vName = find(d, JTextField.class, f -> f.getParent() != null && !(f.getParent() instanceof JComboBox));
            assertEquals("bericht.txt", vName.getText());
            vName.setText("neu.xml");
            button(d, "Speichern").doClick();
        }));
        assertEquals(mDir.resolve("neu.xml").toFile(), vFileDialog.getSelectedFile());
    }

    @Test
    void saveIntoAFolderOpenedByDoubleClick() throws Exception {
        FileDialog vFileDialog = new FileDialog(mainWindow(), mDir.toString());
        assertEquals(FileDialog.ACTION_SAVE, show(vFileDialog, true, d -> {
            JTable vTable = find(d, JTable.class, t -> true);
            // Double-clicking the folder unter enters it; the folder is empty, so no rows remain.
            doubleClick(vTable, 0); // "unter"
            assertEquals(0, vTable.getRowCount());
            find(d, JTextField.class, f -> f.getParent() != null && !(f.getParent() instanceof JComboBox)).setText("neu.xml");
            button(d, "Speichern").doClick();
        }));
        // The typed name resolves against the folder that was entered, not the start directory.
        assertEquals(mDir.resolve("unter/neu.xml").toFile(), vFileDialog.getSelectedFile());
    }

    @Test
    void saveOverAFileByDoubleClick() throws Exception {
        FileDialog vFileDialog = new FileDialog(mainWindow(), mDir.toString());
        vFileDialog.addFileExtension("txt", "Text");
        // With only .txt files shown, row 1 is a.txt after the folder. Double-clicking a file in
        // save mode chooses it and ends the dialog with ACTION_SAVE.
        assertEquals(FileDialog.ACTION_SAVE, show(vFileDialog, true, d -> doubleClick(find(d, JTable.class, t -> true), 1)));
        assertEquals(mDir.resolve("a.txt").toFile(), vFileDialog.getSelectedFile());
    }
}
