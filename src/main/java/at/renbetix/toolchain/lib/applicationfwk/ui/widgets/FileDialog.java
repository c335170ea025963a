/*
 * A Swing file open/save dialog built on the framework's Window and NaturalLayout. The object
 * holds a current directory, an extension filter list and a list of shortcut entries, which
 * callers set up before calling showOpenDialog or showSaveDialog. renderDialog builds the location
 * bar, file table, type selector and buttons on its first call; later calls rebuild only the
 * shortcut panel and reopen the window. The table model lists the current directory's
 * subdirectories, then its matching files, and is refreshed whenever the directory, filter or
 * folder set changes. Mouse and button handlers store the selection and mAction and then close the
 * window; the show methods return mAction once renderDialog returns.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Console;
import at.renbetix.toolchain.lib.util.Resource;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a framework Window (mDialog) that the constructor creates, rather than being a Swing
 * component itself.
 */
public class FileDialog {
    /**
     * Values of mAction returned by the show methods; ACTION_UNDEFINED means no button or double
     * click ended the show.
     */
    public static final int ACTION_UNDEFINED = -1;
    public static final int ACTION_OPEN = 0;
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_CANCEL = 2;

    /**
     * Dialog type passed to renderDialog; it picks the labels, the extra name field and new-folder
     * button, and how the OK button is enabled.
     */
    protected static final int OPEN_DIALOG = 0;
    protected static final int SAVE_DIALOG = 1;

    protected Window mDialog = null;
    protected Window mParent = null;
    protected File mCurrentDirectory = null;
    protected File mSelectedFile = null;
    /**
     * Each entry is a Hashtable with the keys NAME and DIRECTORY, plus ICON when an icon could be
     * found.
     */
    protected ArrayList mDirectAccessList = null;
    protected JComboBox mLocationSelector = null;
    protected JTable mFileSystemTable = null;
    protected FileSystemView mFileSystemView = null;
    protected Dimension mDimension = null;
    /**
     * Each entry is a Hashtable with the keys EXTENSION (given without a dot) and DESCRIPTION; its
     * order matches the type combo's indices.
     */
    protected ArrayList mExtensionList = null;
    /**
     * "*" shows every file, "_sup_" shows files matching any entry of mExtensionList, and any
     * other value shows only that one extension.
     */
    protected String mSelectedExtension = null;
    protected int mAction = ACTION_UNDEFINED;
    /**
     * Becomes true once the widgets exist, after which renderDialog takes the reuse path.
     */
    protected boolean mAlreadyRendered = false;
    protected JTextField mFilenameField = null;
    protected JButton mOKButton = null;
    /**
     * Lets a single click on a directory enable OK in an open dialog, and adds a directory entry
     * to the type list.
     */
    protected boolean mIsDirSelectionEnabled = false;
    /**
     * Set by setSelectedDirectory or by a single click on a directory; a click on a file clears it
     * again.
     */
    protected File mSelectedDirectory = null;
    protected JPanel mDirectAccessPanel = null;

    /**
     * Reads the outer fields mFileSystemView, mCurrentDirectory and mSelectedExtension, so it can
     * only be created after the constructor has set them. Column 0 holds the File itself, column 1
     * its modification time and column 2 its formatted size.
     */
    protected class FileViewTableModel extends AbstractTableModel {
        private ArrayList mFileList = null;

        public FileViewTableModel () {
            mFileList = new ArrayList();

            genFileList();
        }

        /**
         * Divides by 1024 until the value drops below 1024 and counts the steps to pick the unit.
         * For example, 1536 bytes is divided once to 1.5 and becomes "1.5 KB" (with the default
         * locale's decimal separator), while 500 stays "500 Byte".
         */
        private String formatFileSize (long pFileSize) {
            int vRoundTrips = 0;
            double vFileSize = pFileSize;

            while (vFileSize >= 1024) {
                vFileSize /= 1024;
                vRoundTrips ++;
            }

            NumberFormat vFormat = NumberFormat.getInstance();
            vFormat.setMaximumFractionDigits(1);
            String vFormated = vFormat.format(vFileSize);

            String vEinheit = null;

            switch (vRoundTrips) {
                case 0: vEinheit = "Byte"; break;
                case 1: vEinheit = "KB"; break;
                case 2: vEinheit = "MB"; break;
                case 3: vEinheit = "GB"; break;
                case 4: vEinheit = "TB"; break;
            }

            return vFormated + " " + vEinheit;
        }

        /**
         * Matching is a case-sensitive suffix test on the absolute path, so with the filter "txt",
         * a.txt matches but a.TXT does not.
         */
        private boolean isSupported (File pFile) {
            if (mSelectedExtension.equals("*"))
                return true;

            if (pFile.getAbsolutePath().endsWith("." + mSelectedExtension)) {
                return true;
            }

            // For the "_sup_" filter, every list entry is tried as a suffix, including the two
            // default entries.
            if (mSelectedExtension.equals("_sup_")){
                Iterator vIt = mExtensionList.iterator();

                while (vIt.hasNext()) {
                    String vCurrExtension = (String) ((Hashtable) vIt.next()).get("EXTENSION");

                    if (pFile.getAbsolutePath().endsWith("." + vCurrExtension)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * getFiles with file hiding on leaves out hidden entries. Directories are never filtered
         * by extension, and a null result leaves the list empty. Results are appended, so refresh
         * must hand in a fresh list first.
         */
        private void genFileList () {
            File[] vFiles = mFileSystemView.getFiles(mCurrentDirectory, true);

            if (vFiles != null) {
                ArrayList vDirList = new ArrayList();
                ArrayList vFileList = new ArrayList();

                for (int idx = 0; idx < vFiles.length; idx ++) {
                    File vCurrFile = vFiles[idx];

                    if (vCurrFile.isDirectory()) {
                        vDirList.add(vCurrFile);
                    }

                    if (vCurrFile.isFile() && isSupported(vCurrFile)) {
                        vFileList.add(vCurrFile);
                    }
                }

                // Sorting uses File's natural order (lexicographic on the path); directories come
                // before files because the two lists are appended in that order.
                Collections.sort(vDirList);
                Collections.sort(vFileList);

                mFileList.addAll(vDirList);
                mFileList.addAll(vFileList);
            }
        }

        /**
         * Column 0 returns the File object, which both FileViewTableCellRenderer and the table's
         * mouse listener cast back to File.
         */
        public Object getValueAt (int pRow, int pColumn) {
            File vCurrFile = (File)mFileList.get(pRow);

            if (vCurrFile == null)
                return null;

            switch (pColumn) {
                case 0: return vCurrFile;
                // A new date-time format (medium date, short time) is created for each cell
                // request.
                case 1: return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(vCurrFile.lastModified()));
                case 2: return formatFileSize(vCurrFile.length());
            }

            return null;
        }

        public String getColumnName (int pColumn) {
            switch (pColumn) {
                case 0: return "Dateiname";
                case 1: return "Änderungsdatum";
                case 2: return "Dateigröße";
            }

            return null;
        }

        public int getColumnCount () {
            return 3;
        }

        public int getRowCount () {
            return mFileList.size();
        }

        /**
         * Replaces the list rather than clearing it, then tells the table that all rows changed.
         */
        public void refresh() {
            mFileList = new ArrayList();
            genFileList();
            fireTableDataChanged();
        }
    }

    /**
     * Draws column 0 with the platform's display name and icon instead of File.toString().
     */
    protected class FileViewTableCellRenderer extends JLabel implements TableCellRenderer {
        public FileViewTableCellRenderer () {
            // Without opaque, a JLabel paints no background, so the selection colour set below
            // would not show.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent (JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn) {
            File vFile = (File)pValue;

            setText(mFileSystemView.getSystemDisplayName(vFile));
            setIcon(mFileSystemView.getSystemIcon(vFile));
            setBackground(pIsSelected ? pTable.getSelectionBackground() : pTable.getBackground());
            setForeground(pIsSelected ? pTable.getSelectionForeground() : pTable.getForeground());

            return this;
        }

       private ImageIcon getIcon (String pName) {
            return new ImageIcon(getClass().getResource("../common/icons/" + pName + ".png"));
        }
    }

    /**
     * Draws the location combo's File entries, indented by their depth.
     */
    protected class ComboBoxRenderer extends JLabel implements ListCellRenderer  {
        public ComboBoxRenderer () {
            setOpaque(true);
        }

        public Component getListCellRendererComponent (JList pList, Object pValue, int pIndex, boolean pIsSelected, boolean pCellHasFocus) {
            File vFile = (File)pValue;

            String vDisplayName = lpad(vFile) + mFileSystemView.getSystemDisplayName(vFile);

            // The 70-character cut counts the indent too, so deep paths keep less of their name.
            if (vDisplayName.length() > 70) {
                vDisplayName = vDisplayName.substring(0, 70) + "...";
            }

            setText(vDisplayName);

            setIcon(mFileSystemView.getSystemIcon(vFile));
            setBackground(pIsSelected ? pList.getSelectionBackground() : pList.getBackground());
            setForeground(pIsSelected ? pList.getSelectionForeground() : pList.getForeground());

            return this;
        }

        /**
         * Adds four spaces per ancestor. The first step uses File.getParentFile and later steps
         * use the file system view, until that view reports no parent.
         */
        private String lpad (File pFile) {
            String vLevel = "";
            File vParent = pFile.getParentFile();

            while (vParent != null) {
                vLevel += "    ";
                vParent = mFileSystemView.getParentDirectory(vParent);
            }

            return vLevel;
        }

        private ImageIcon getIcon (String pName) {
            return new ImageIcon(getClass().getResource("../common/icons/" + pName + ".png"));
        }
    }

    /**
     * Starts in the working directory taken from the user.dir property.
     */
    public FileDialog (Window pParent) {
        this(pParent, System.getProperty("user.dir"));
    }

    public FileDialog (Window pParent, String pDirectory) {
        this(pParent, new File(pDirectory));
    }

    /**
     * setCurrentDirectory runs while mDialog, the table and the selector are still null, so it
     * only stores the directory. The file system view and mDirectAccessList must exist before
     * initializeDefaultAccessEntries uses them.
     */
    public FileDialog (Window pParent, File pDirectory) {
        mParent = pParent;
        setCurrentDirectory(pDirectory);
        mFileSystemView = FileSystemView.getFileSystemView();
        mDimension = new Dimension(700, 500);
        mDialog = new Window(pParent);
        mDirectAccessList = new ArrayList();
        mExtensionList = new ArrayList();
        // The default filter matches files with any registered extension.
        mSelectedExtension = "_sup_";

        initializeDefaultAccessEntries();

        // These two entries always take type indices 0 and 1; extensions added later by callers
        // follow them.
        addFileExtension("_sup_", "Alle unterstützten Dateien");
        addFileExtension("*", "Alle Dateien");
    }

    /**
     * Changing the directory refreshes the table and rebuilds the location combo, with a wait
     * cursor shown while this runs.
     */
    public void setCurrentDirectory (File pDirectory) {
        // Returning early for an equal directory also stops recursion: setSelectedItem below fires
        // the selector's action listener, which calls back here with the same directory.
        if (mCurrentDirectory != null && mCurrentDirectory.equals(pDirectory)) {
            return;
        }

        if (mDialog != null) {
            mDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        mCurrentDirectory = pDirectory;

        if (mFileSystemTable != null) {
            ((FileViewTableModel)mFileSystemTable.getModel()).refresh();
        }

        if (mLocationSelector != null) {
            // The new model comes from getDirectoryStructur, and setSelectedItem then selects the
            // directory even when the model does not contain it as an entry.
            mLocationSelector.setModel(new DefaultComboBoxModel(getDirectoryStructur(pDirectory)));
            mLocationSelector.setSelectedItem(pDirectory);
        }

        // A save dialog (the only one with a name field) saves the typed name in any folder.
        if (mOKButton != null) {
            mOKButton.setEnabled(mFilenameField != null);
        }

        if (mDialog != null) {
            mDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public File getCurrentDirectory () {
        return mCurrentDirectory;
    }

    /**
     * A bare name is resolved against the current directory, so "report.txt" while in /data
     * becomes /data/report.txt. A name with any parent, even a relative one, is kept as given. The
     * argument must not be null.
     */
    public void setSelectedFile (File pSelectedFile) {
        if (pSelectedFile.getParent() == null) {
            mSelectedFile = new File(getCurrentDirectory(), pSelectedFile.getName());
        } else {
            mSelectedFile = pSelectedFile;
        }
    }

    public File getSelectedFile () {
        return mSelectedFile;
    }

    /**
     * A null or nonexistent directory falls back to the user home. An existing non-directory
     * throws. The current directory becomes its parent so the directory shows up as an entry (a
     * root, having none, becomes the current directory itself), and it is also stored as the
     * selected file.
     */
    public void setSelectedDirectory (File pSelectedDirectory) {
        if ((pSelectedDirectory != null) && pSelectedDirectory.exists()) {
            mSelectedDirectory = pSelectedDirectory;
        } else {
            mSelectedDirectory = Resource.getUserHome();
        }

        if (!mSelectedDirectory.isDirectory()) {
            throw new RuntimeException(mSelectedDirectory + " is not a directory.");
        }

        setCurrentDirectory((mSelectedDirectory.getParentFile() == null) ? mSelectedDirectory : mSelectedDirectory.getParentFile());
        setSelectedFile(mSelectedDirectory);
    }

    public File getSelectedDirectory () {
        return mSelectedDirectory;
    }

    /**
     * A path that does not exist is logged and dropped, and a file's entry points to its parent
     * directory. New entries appear only at the next show, because renderDialog rebuilds the
     * shortcut panel from this list.
     */
    public void addDirectAccessEntry (String pName, File pDirectory, Icon pIcon) {
        if (!pDirectory.exists()) {
            Console.error("Das Verzeichnis " + pDirectory + " existiert nicht!");
            return;
        }

        Hashtable vEntry = new Hashtable();

        vEntry.put("NAME", pName);
        vEntry.put("DIRECTORY",  pDirectory.isDirectory() ? pDirectory : pDirectory.getParentFile());

        if (pIcon == null) {
            pIcon = AppUtil.getIcon("folder");
        }

        // If neither the given icon nor the folder icon exists, no ICON key is stored, and the
        // button is then built with a null icon.
        if (pIcon != null) {
            vEntry.put("ICON", pIcon);
        }

        mDirectAccessList.add(vEntry);
    }

    /**
     * Removes caller-added shortcuts but keeps the two default ones by adding them again.
     */
    public void removeDirectAccessEntries () {
        mDirectAccessList.clear();
        initializeDefaultAccessEntries();
    }

    public void setSize (int pWidth, int pHeight) {
        setSize(new Dimension(pWidth, pHeight));
    }

    /**
     * Read only when the widgets are first built, so calling this after the first show does not
     * resize the window.
     */
    public void setSize (Dimension pDimension) {
        mDimension = pDimension;
    }

    public Dimension getSize () {
        return mDimension;
    }

    /**
     * Duplicates are not checked. The type combo is built from this list only on the first show,
     * while the "_sup_" filter reads the list each time it runs.
     */
    public void addFileExtension (String pExtension, String pDescription) {
        Hashtable vSupportedTypes = new Hashtable();

        vSupportedTypes.put("EXTENSION", pExtension);
        vSupportedTypes.put("DESCRIPTION", pDescription);

        mExtensionList.add(vSupportedTypes);
    }

    /**
     * Returns the action stored by the OK/Cancel buttons or a double click, or ACTION_UNDEFINED
     * when the dialog was closed otherwise.
     */
    public int showOpenDialog () {
        renderDialog(OPEN_DIALOG);

        return mAction;
    }

    public int showSaveDialog () {
        renderDialog(SAVE_DIALOG);

        return mAction;
    }

    /**
     * A title set here before the first show is kept; renderDialog sets a default only when the
     * title is null.
     */
    public void setTitle (String pTitle) {
        mDialog.setTitle(pTitle);
    }

    public String getTitle () {
        return mDialog.getTitle();
    }

    public void enableDirectorySelection (boolean pEnable) {
        mIsDirSelectionEnabled = pEnable;
    }

    /**
     * The shortcuts are the file system view's first root and the user.home directory, each
     * dropped with a log message by addDirectAccessEntry if it does not exist.
     */
    protected void initializeDefaultAccessEntries () {
        File vRoot = mFileSystemView.getRoots()[0];
        addDirectAccessEntry(mFileSystemView.getSystemDisplayName(vRoot), vRoot, AppUtil.getIcon("desktop"));

        File vHome = new File(System.getProperty("user.home"));
        addDirectAccessEntry(mFileSystemView.getSystemDisplayName(vHome), vHome, AppUtil.getIcon("home"));
    }

    protected void renderDialog (int pType) {
        // No action of an earlier show counts for this one.
        mAction = ACTION_UNDEFINED;

        // This is appended on every call while the flag is on, but only the first call builds the
        // type combo from the list.
        if (mIsDirSelectionEnabled) {
            addFileExtension("_dir_", "Verzeichnisse");
        }

        // Later shows reuse the first call's widgets and layout, so a later call with another type
        // still shows the first type's widgets; only the shortcut buttons are rebuilt.
        if (mAlreadyRendered) {
            if (!mDirectAccessList.isEmpty()) {
                mDirectAccessPanel.removeAll();

                int vIdx = 0;
                Iterator vIt = mDirectAccessList.iterator();

                while (vIt.hasNext()) {
                    Hashtable vEntry = (Hashtable) vIt.next();

                    // Each entry takes the next row in list order.
                    mDirectAccessPanel.add(genAccessButton(vEntry), "0," + (vIdx ++) + ",F,C");
                }

                // A blank label fills the row after the last button.
                mDirectAccessPanel.add(new JLabel(), "0," + vIdx + ",F,C");
            }

            mDialog.open();

            return;
        }

        mDirectAccessPanel = new JPanel(new NaturalLayout(1, 50, 11, 6));

        if (!mDirectAccessList.isEmpty()) {
            int vIdx = 0;
            Iterator vIt = mDirectAccessList.iterator();

            while (vIt.hasNext()) {
                Hashtable vEntry = (Hashtable) vIt.next();

                mDirectAccessPanel.add(genAccessButton(vEntry), "0," + (vIdx ++) + ",F,C");
            }

            mDirectAccessPanel.add(new JLabel(), "0," + vIdx + ",F,C");
        }

        // A save dialog has a fourth column for the new-folder button.
        NaturalLayout vLocationLayout = new NaturalLayout((pType == SAVE_DIALOG) ? 4 : 3, 1);

        vLocationLayout.setMargin(11);
        vLocationLayout.setSpacing(11);

        JPanel vLocationPanel = new JPanel(vLocationLayout);

        vLocationPanel.add(new JLabel("Pfad"), "0,0,L,C");

        mLocationSelector = new JComboBox(getDirectoryStructur(mCurrentDirectory));
        mLocationSelector.setEditable(true);
        mLocationSelector.setRenderer(new ComboBoxRenderer());
        mLocationSelector.getModel().setSelectedItem(mCurrentDirectory);
        // A path typed into the editable combo arrives as a String and is wrapped in a File; a
        // chosen entry is already a File.
        mLocationSelector.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent pEvent) {
                File newLocation = null;

                if (mLocationSelector.getSelectedItem() instanceof File) {
                    newLocation = (File)mLocationSelector.getSelectedItem();
                } else {
                    newLocation = new File((String)mLocationSelector.getSelectedItem());
                }

                setCurrentDirectory(newLocation);
            }
        });
        vLocationPanel.add(mLocationSelector, "1,0,C,C");

        JButton vBackButton = new JButton(AppUtil.getIcon("up"));
        vBackButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent pEvent) {
                // At a root, getParentFile returns null and the button does nothing.
                File vParent = mCurrentDirectory.getParentFile();

                if (vParent != null) {
                    setCurrentDirectory(vParent);
                }
            }
        });
        vLocationPanel.add(vBackButton, "2,0,R,C");

        if (pType == SAVE_DIALOG) {
            JButton vCreateButton = new JButton(AppUtil.getIcon("folder_new"));
            vCreateButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent pEvent) {
                    try {
                        // A null result means the input dialog was cancelled, and nothing happens.
                        String vFolderName = JOptionPane.showInputDialog(mDialog, "Ordnername", "Neuer Ordner");

                        if (vFolderName != null) {
                            if (!mFileSystemView.getChild(mCurrentDirectory, vFolderName).exists()) {
                                // A folder with the platform's default name is created first and
                                // then renamed to the typed name.
                                mFileSystemView.createNewFolder(mCurrentDirectory).renameTo(new File(mCurrentDirectory, vFolderName));
                            } else {
                                JOptionPane.showMessageDialog(mDialog, "Ein Ordner mit dem Namen \"" + vFolderName + "\" existiert bereits!", "Fehler", JOptionPane.ERROR_MESSAGE);
                            }

                            ((FileViewTableModel)mFileSystemTable.getModel()).refresh();
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(mDialog, "Fehler beim Anlegen des Ordners!", "Fehler", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            vLocationPanel.add(vCreateButton, "3,0,R,C");
        }

        NaturalLayout vFileViewLayout = new NaturalLayout(1, 1);

        vFileViewLayout.setMargin(11);
        vFileViewLayout.setSpacing(11);

        JPanel vFileViewPanel = new JPanel(vFileViewLayout);

        // The model fills itself from the current directory as soon as it is created.
        mFileSystemTable = new JTable(new FileViewTableModel());

        // Columns 1 and 2 get fixed widths of 120 and 100 pixels, so the name column takes the
        // remaining width.
        mFileSystemTable.getColumnModel().getColumn(0).setCellRenderer(new FileViewTableCellRenderer());
        mFileSystemTable.getColumnModel().getColumn(1).setMinWidth(120);
        mFileSystemTable.getColumnModel().getColumn(1).setMaxWidth(120);
        mFileSystemTable.getColumnModel().getColumn(2).setMinWidth(100);
        mFileSystemTable.getColumnModel().getColumn(2).setMaxWidth(100);
        mFileSystemTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked (MouseEvent pEvent) {
                // In an open dialog OK is disabled on every click and re-enabled only by a single
                // click on a file, or on a directory when directories are selected; a save dialog
                // keeps it for the typed name. A double click on a file ends the dialog as
                // ACTION_OPEN, or ACTION_SAVE in a save dialog.
                mOKButton.setEnabled(pType == SAVE_DIALOG);

                File vFile = (File)mFileSystemTable.getValueAt(mFileSystemTable.getSelectedRow(), 0);

                // Any entry that is not a plain file, such as a directory, is opened by a double
                // click.
                if ((pEvent.getClickCount() == 2) && !vFile.isFile()) {
                    setCurrentDirectory(vFile);
                } else if ((pEvent.getClickCount() == 2) && vFile.isFile()) {
                    mSelectedFile = vFile;
                    mAction = (pType == SAVE_DIALOG) ? ACTION_SAVE : ACTION_OPEN;
                    mDialog.close();
                } else if (pEvent.getClickCount() == 1) {
                    // A single click on a file or on a directory sets one selection and clears the
                    // other. For example, in an open dialog without directory selection, clicking
                    // a folder leaves OK disabled.
                    if (vFile.isFile()) {
                        mSelectedFile = vFile;
                        mSelectedDirectory = null;
                        mOKButton.setEnabled(true);
                    } else if (vFile.isDirectory()) {
                        mSelectedFile = null;
                        mSelectedDirectory = vFile;
                        mOKButton.setEnabled(mIsDirSelectionEnabled || pType == SAVE_DIALOG);
                    }
                }
            }
        });

        vFileViewPanel.add(new JScrollPane(mFileSystemTable));

        // A save dialog adds a row for the file name field.
        NaturalLayout vFileTypeLayout = new NaturalLayout(2, (pType == SAVE_DIALOG) ? 2 : 1);

        vFileTypeLayout.setMargin(11);
        vFileTypeLayout.setSpacing(6);

        JPanel vFileTypePanel = new JPanel(vFileTypeLayout);

        if (pType == SAVE_DIALOG) {
            // Prefilled with the name of a file selected before the first show, for example one
            // set through setSelectedFile.
            mFilenameField = new JTextField((mSelectedFile == null) ? "" : mSelectedFile.getName());
            vFileTypePanel.add(new JLabel("Dateiname"));
            vFileTypePanel.add(mFilenameField);
        }

        vFileTypePanel.add(new JLabel("Dateityp"));

        // The entries follow mExtensionList order, so the combo's selected index indexes that list
        // directly.
        JComboBox vFileTypeCB = new JComboBox(genExtensionDisplayList());
        vFileTypeCB.addItemListener(new ItemListener() {
            // Called for both the deselected and the selected item; each call reads the combo's
            // current index, so both refreshes use the new extension.
            public void itemStateChanged (ItemEvent pEvent) {
                JComboBox vCombo = (JComboBox)pEvent.getSource();
                int vIdx = vCombo.getSelectedIndex();

                if (vIdx > -1) {
                    Hashtable vTypeTable = (Hashtable)mExtensionList.get(vIdx);

                    mSelectedExtension = (String)vTypeTable.get("EXTENSION");

                    if (mFileSystemTable != null) {
                        ((FileViewTableModel)mFileSystemTable.getModel()).refresh();
                    }
                }
            }
        });
        vFileTypePanel.add(vFileTypeCB);

        NaturalLayout vButtonLayout = new NaturalLayout(3, 1);

        vButtonLayout.setMargin(11);
        vButtonLayout.setSpacing(6);

        JPanel vButtonPanel = new JPanel(vButtonLayout);

        mOKButton = new JButton((pType == OPEN_DIALOG) ? "Öffnen" : "Speichern");
        // Saving takes the typed name, so it needs no click on an existing file first.
        mOKButton.setEnabled(pType == SAVE_DIALOG);
        mOKButton.setIcon(AppUtil.getIcon((pType == OPEN_DIALOG) ? "open" : "save"));
        mOKButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent pEvent) {
                // Open relies on mSelectedFile, which a single click set. Save resolves the typed
                // text through setSelectedFile: "notes.txt" in /tmp becomes /tmp/notes.txt, while
                // "sub/notes.txt" keeps its relative parent.
                if (pType == OPEN_DIALOG) {
                    mAction = ACTION_OPEN;
                } else {
                    mAction = ACTION_SAVE;
                    setSelectedFile(new File(mFilenameField.getText()));
                }

                mDialog.close();
            }
        });

        JButton vCancelButton = new JButton("Abbrechen");
        vCancelButton.setIcon(AppUtil.getIcon("cancel"));
        vCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent pEvent) {
                // mSelectedFile is left as it was; callers tell a cancel apart only by
                // ACTION_CANCEL.
                mAction = ACTION_CANCEL;
                mDialog.close();
            }
        });

        vButtonPanel.add(mOKButton, "1,0,F,C");
        vButtonPanel.add(vCancelButton, "2,0,F,C");

        NaturalLayout vLayout = new NaturalLayout(1, 4);

        vLayout.setRow(0, 0);
        vLayout.setRow(2, 0);
        vLayout.setRow(3, 0);

        JPanel vPanel = new JPanel(vLayout);

        vPanel.add(vLocationPanel);
        vPanel.add(vFileViewPanel);
        vPanel.add(vFileTypePanel);
        vPanel.add(vButtonPanel);

        NaturalLayout vDialogLayout = new NaturalLayout(2, 1);
        vDialogLayout.setMargin(11);
        vDialogLayout.setSpacing(6);
        vDialogLayout.setColumn(0, -2);

        mDialog.setLayout(vDialogLayout);
        mDialog.add(new JScrollPane(mDirectAccessPanel), "0,0,L,C");
        mDialog.add(vPanel, "1,0,C,C");
        mDialog.setSize(mDimension);

        // Keeps a title set through setTitle before the first show.
        if (mDialog.getTitle() == null) {
            mDialog.setTitle((pType == OPEN_DIALOG) ? "Öffnen" : (pType == SAVE_DIALOG) ? "Speichern" : "");
        }

        mDialog.setLocationRelativeTo(mParent);

        // Set before open, so any later call takes the reuse path at the top.
        mAlreadyRendered = true;

        mDialog.open();
    }

    /**
     * The icon sits above the text. A click jumps to the stored DIRECTORY, which for a file entry
     * is that file's parent.
     */
    protected JButton genAccessButton (Hashtable pEntry) {
        JButton vButton = new JButton((String)pEntry.get("NAME"), (Icon)pEntry.get("ICON"));

        vButton.setHorizontalTextPosition(AbstractButton.CENTER);
        vButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        vButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent pEvent) {
                setCurrentDirectory((File)pEntry.get("DIRECTORY"));
            }
        });

        return vButton;
    }

    /**
     * Builds labels such as "Text (*.txt)" for a "txt" entry and "Alle Dateien (*.*)" for "*";
     * "_sup_" and "_dir_" show only their description.
     */
    protected Vector genExtensionDisplayList () {
        Vector vList = new Vector();
        Iterator vIt = mExtensionList.iterator();

        while (vIt.hasNext()) {
            Hashtable vTypeTable = (Hashtable)vIt.next();
            String vExtension = (String)vTypeTable.get("EXTENSION");
            String vDescription = (String)vTypeTable.get("DESCRIPTION");

            if (vExtension != null) {
                if (vExtension.equals("_dir_")) {
                    vList.add(vDescription);
                } else {
                    vList.add(vDescription + ((vExtension.equals("_sup_")) ? "" : (" (*." + vExtension + ")")));
                }
            }
        }

        return vList;
    }

    // Entries for the location combo box: the file system root, its top level nodes and the path down to pDirectory
    protected Vector getDirectoryStructur (File pDirectory) {
        // A null directory yields a null list.
        if (pDirectory == null) {
            return null;
        }

        LinkedList vStruct = new LinkedList();

        File vRoot = mFileSystemView.getRoots()[0];

        vStruct.add(vRoot);

        // On Windows, only the first child of the root is expanded, and its drives are added. If
        // pDirectory lies under one of that child's subdirectories and has no "::" in its path,
        // the path is split on backslashes. The first token is used only as the base, so
        // C:\Data\Reports adds C:\Data and C:\Data\Reports.
        if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
            File[] vFiles = mFileSystemView.getFiles(vRoot, true);

            if (vFiles != null) {
                for (int idx = 0; idx < 1; idx ++) {
                    File vCurrNode = vFiles[idx];

                    if (vCurrNode.isDirectory() && vCurrNode.exists()) {
                        vStruct.add(vCurrNode);

                        File[] vMyComputerNode = mFileSystemView.getFiles(vCurrNode, true);

                        for (int idx2 = 0; idx2 < vMyComputerNode.length; idx2 ++) {
                            File vCurrNode2 = vMyComputerNode[idx2];

                            if (mFileSystemView.isDrive(vCurrNode2)) {
                                vStruct.add(vCurrNode2);
                            }

                            if (vCurrNode2.isDirectory() && (pDirectory.getAbsolutePath().indexOf("::") == -1) && pDirectory.getAbsolutePath().startsWith(vCurrNode2.getAbsolutePath())) {
                                File vParent = null;

                                StringTokenizer vTokenizer = new StringTokenizer(pDirectory.getAbsolutePath(), "\\");

                                while (vTokenizer.hasMoreTokens()) {
                                    String vCurrToken = vTokenizer.nextToken();

                                    if (vParent != null) {
                                        vStruct.add(new File(vParent, vCurrToken));
                                        vParent = new File(vParent, vCurrToken);
                                    } else {
                                        vParent = new File(vCurrToken);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Elsewhere, each top-level directory under the root is added. For one that prefixes
            // pDirectory, the path is split on "/" and rebuilt from the root; for example, under
            // root / with /home, the path /home/user/docs adds /home/user and /home/user/docs,
            // because /home itself is already in the list.
            File[] vFiles = mFileSystemView.getFiles(vRoot, true);

            if (vFiles != null) {
                for (int idx = 0; idx < vFiles.length; idx ++) {
                    File vCurrNode = vFiles[idx];

                    if (vCurrNode.isDirectory()) {
                        vStruct.add(vCurrNode);

                        if (pDirectory.getAbsolutePath().startsWith(vCurrNode.toString())) {
                            File vParent = null;

                            StringTokenizer vTokenizer = new StringTokenizer(pDirectory.getAbsolutePath(), "/");

                            while (vTokenizer.hasMoreTokens()) {
                                String vCurrToken = vTokenizer.nextToken();

                                if (vParent != null) {
                                    vStruct.add(new File(vParent, vCurrToken));
                                    vParent = new File(vParent, vCurrToken);
                                } else {
                                    vParent = new File(vRoot, vCurrToken);
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Vector(vStruct);
    }

    /**
     * Collects pFile and its ancestors in top-down order, stopping before the one whose absolute
     * path equals pTo. For example, /a/b/c with pTo /a gives [/a/b, /a/b/c]. If pFile equals pTo
     * the list is empty, and if pTo is never reached the whole chain is returned. pTo must not be
     * null.
     */
    protected LinkedList getDirectoryAsVector (File pFile, File pTo) {
        LinkedList vDirVector = new LinkedList();

        while (pFile != null) {
            if (pFile.getAbsolutePath().equals(pTo.getAbsolutePath())) {
                return vDirVector;
            }

            vDirVector.addFirst(pFile);
            pFile = mFileSystemView.getParentDirectory(pFile);
        }

        return vDirVector;
    }
}
