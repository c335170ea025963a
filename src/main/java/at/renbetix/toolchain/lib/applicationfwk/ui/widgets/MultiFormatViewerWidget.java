/*
 * Shows a file's text, or a given string, read-only: XML with tags in bold black and the text
 * between them in blue, plain text as is. The constructor fixes the content and a type taken from
 * the file extension. init() must then be called, after any icon setters, to build the viewer and
 * a navigation bar of first, previous, next and last buttons around a page counter.
 * actionPerformed moves the current page and toggles the buttons, but the last page is fixed at 1.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Console;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** Software       ToolChain
  * class          MultiFormatViewerWidget
  * description    Viewer for XML and Text files
*/
class MultiFormatViewerWidget extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** supported filetypes */
    public static final String EXT_PDF = ".pdf";
    /**
     * Extensions are matched against the lowercased path. A .pdf is recognised by the constructor,
     * but init has no viewer for it and shows the error dialog.
     */
    public static final String EXT_XML = ".xml";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_DAW = ".daw";

    /** X / 1 -> no page navigation / 2... more than one site navigation enabled */
    private int mCurrentPage = 1;
    /**
     * Being fixed at 1, next and last always land on page 1, and the counter always ends in "von
     * 1".
     */
    private final int mLastPage = 1;       //not supported!

    private File mFile = null;
    private String mFileName = null;
    private String mViewerName = null;
    private String mFileContent = null;
    /**
     * Compared with equals in init, so it must be set and should be one of the EXT_ constants for
     * a viewer to be built.
     */
    private String mFileType = null;

    private Icon mFirstIcon = null;
    private Icon mPreviousIcon = null;
    private Icon mNextIcon = null;
    private Icon mLastIcon = null;

    private final JLabel mPageCounter = new JLabel();

    private final JButton mFirstButton = new JButton();
    private final JButton mPreviousButton = new JButton();
    private final JButton mNextButton = new JButton();
    private final JButton mLastButton = new JButton();

    public MultiFormatViewerWidget(File pFile) {
        mFile = pFile;
        // pFile must not be null; getFileContent reads mFile, so mFile is set first.
        mFileName = mFile.getAbsolutePath();
        // The whole file is read here, before its extension is checked. A file that cannot be read
        // (logged by getFileContent) is shown empty.
        mFileContent = Objects.toString(getFileContent(), "");

        // Lowercasing makes the check case-insensitive, e.g. "Data.XML" gives EXT_XML.
        if (mFileName.toLowerCase().endsWith(EXT_PDF)) {
            mFileType = EXT_PDF;
        }
        else if (mFileName.toLowerCase().endsWith(EXT_XML)) {
            mFileType = EXT_XML;
        }
        else if (mFileName.toLowerCase().endsWith(EXT_TXT)) {
            mFileType = EXT_TXT;
        }
        else if(mFileName.toLowerCase().endsWith(EXT_DAW)) {
            mFileType = EXT_DAW;
        }
        else {
            // This value matches no EXT_ constant, so init falls into its error branch.
            mFileType = "not supported";
        }
    }

    /**
     * Shows pContent without any file; mFileName stays null, and pType decides the viewer as in
     * the file constructor.
     */
    public MultiFormatViewerWidget(String pContent, String pType) {
        mFileContent = pContent;
        mFileType = pType;
    }

    /** inits the viewer */
    public void init() {
        // Each viewer sets the layout and viewer name first, then adds its scrolling content as
        // the first component.
        if (mFileType.equals(EXT_XML)) {
            setupViewer("XML Viewer");
            initializeXMLViewer();
        }
        else if (mFileType.equals(EXT_TXT) ||
                 mFileType.equals(EXT_DAW)) {
            setupViewer("Text Viewer");
            initializeTXTViewer();
        }
        else {
            // For an unsupported type no layout, name or content is set up; the navigation bar is
            // still added below.
            JOptionPane.showMessageDialog(this,
                                          "MultiFormatViewer: Filetype not supported!",
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Added after the content so it takes the second cell, "0,1".
        initializeNavigationBar();
    }

    /** set first-button icon */
    public void setFirstIcon(Icon pIcon) {
        mFirstIcon = pIcon;
    }

    /** set previous-button icon */
    public void setPreviousIcon(Icon pIcon) {
        mPreviousIcon = pIcon;
    }

    /** set next-button icon */
    public void setNextIcon(Icon pIcon) {
        mNextIcon = pIcon;
    }

    /** set last-button icon */
    public void setLastIcon(Icon pIcon) {
        mLastIcon = pIcon;
    }

    public String getViewerName() {
        return mViewerName;
    }

    @Override
    public void actionPerformed(ActionEvent pEvent) {
        String vAction = pEvent.getActionCommand();

        // Every button is enabled first; each branch then disables only those pointing past the
        // current end, e.g. "first" disables first and previous.
        mFirstButton.setEnabled(true);
        mPreviousButton.setEnabled(true);
        mNextButton.setEnabled(true);
        mLastButton.setEnabled(true);

        if (vAction.equals("first")) {
            mCurrentPage = 1;
            mFirstButton.setEnabled(false);
            mPreviousButton.setEnabled(false);
        }
        else if(vAction.equals("last")) {
            mCurrentPage = mLastPage;
            mLastButton.setEnabled(false);
            mNextButton.setEnabled(false);
        }
        else if(vAction.equals("next")) {
            if (mCurrentPage < mLastPage) {
                mCurrentPage++;
            }
            // With the last page at 1, "next" leaves the page at 1 and disables next and last.
            if (mCurrentPage == mLastPage) {
                mNextButton.setEnabled(false);
                mLastButton.setEnabled(false);
            }
        }
        else if(vAction.equals("previous")) {
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            if (mCurrentPage == 1) {
                mPreviousButton.setEnabled(false);
                mFirstButton.setEnabled(false);
            }
        }
    }

    private void setupViewer(String pTitle) {
        mViewerName = pTitle;
        // Margin and spacing of 11 match the navigation bar's layout.
        NaturalLayout vLayout = new NaturalLayout(1,2);
        vLayout.setMargin(11);
        vLayout.setSpacing(11);
        setLayout(vLayout);
    }

    private void initializeXMLViewer() {
        SimpleAttributeSet vTagStyle = new SimpleAttributeSet();
        SimpleAttributeSet vTextStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(vTagStyle, Color.BLACK);
        StyleConstants.setBold(vTagStyle, true);
        StyleConstants.setForeground(vTextStyle, Color.BLUE);
        StyleConstants.setBold(vTextStyle, false);

        JTextPane vTextPane = new JTextPane();
        vTextPane.setEditable(false);
        StyledDocument vDoc = vTextPane.getStyledDocument();
        try {
            // The whole content starts in the text style; the loop below then restyles the tag
            // spans.
            vDoc.insertString(vDoc.getLength(), mFileContent, vTextStyle);
            int vTagStart = 0;
            int vTagEnd = 0;
            int vTextStart = 0;
            int vTextEnd = 0;
            // After each character the latest tag span and text span are styled again. For
            // "<b>x</b>": at 0 the tag is 0..0, at 2 it grows to 0..2 and text starts at 3, at 4 a
            // new '<' gives the text "x" length 1, and at 7 the tag 4..7 is bolded.
            for (int idx = 0; idx < vDoc.getLength(); idx++) {
                if (vDoc.getText(idx, 1).equals("<")) {
                    vTagStart = idx;
                    vTextEnd = idx;
                }
                else if(vDoc.getText(idx, 1).equals(">")) {
                    vTagEnd = idx;
                    vTextStart = idx + 1;
                }
                // The second argument is a length: a tag runs from '<' to '>', a text up to '<'.
                vDoc.setCharacterAttributes(vTagStart, Math.max(0, vTagEnd - vTagStart + 1), vTagStyle, true);
                vDoc.setCharacterAttributes(vTextStart, Math.max(0, vTextEnd - vTextStart), vTextStyle, true);
            }
        }
        catch (BadLocationException ex) {
            // Styling stops at the failing offset; the pane is still added with what was done.
            Console.error(ex);
        }
        // Moves the view to the top, since inserting text leaves the caret at the end.
        vTextPane.setCaretPosition(0);
        add(new JScrollPane(vTextPane));
    }

    private void initializeTXTViewer() {
        JTextArea vTextArea = new JTextArea();
        vTextArea.setEditable(false);
        // Null content, possible only through the string constructor, shows an empty area.
        vTextArea.setText(mFileContent);
        vTextArea.setCaretPosition(0);
        add(new JScrollPane(vTextArea));
    }

    /**
     * Each button reports to actionPerformed by its action command. Icons are applied only here,
     * so setters called after init have no effect.
     */
    private void initializeNavigationBar() {
        mFirstButton.setActionCommand("first");
        mFirstButton.addActionListener(this);
        if (mFirstIcon != null) {
            mFirstButton.setIcon(mFirstIcon);
        }

        mPreviousButton.setActionCommand("previous");
        mPreviousButton.addActionListener(this);
        if (mPreviousIcon != null) {
            mPreviousButton.setIcon(mPreviousIcon);
        }

        mNextButton.setActionCommand("next");
        mNextButton.addActionListener(this);
        if (mNextIcon != null) {
            mNextButton.setIcon(mNextIcon);
        }

        mLastButton.setActionCommand("last");
        mLastButton.addActionListener(this);
        if (mLastIcon != null) {
            mLastButton.setIcon(mLastIcon);
        }

        // Five cells in a row: first, previous, counter, next, last, as placed below.
        NaturalLayout vNavLayout = new NaturalLayout(5,1);
        vNavLayout.setMargin(11);
        vNavLayout.setSpacing(11);

        JPanel vNavPanel = new JPanel();
        vNavPanel.setLayout(vNavLayout);
        vNavPanel.setBorder(BorderFactory.createEtchedBorder());
        vNavPanel.add(mFirstButton, "0,0,C,C");
        vNavPanel.add(mPreviousButton, "1,0,C,C");
        vNavPanel.add(mPageCounter, "2,0,C,C");
        vNavPanel.add(mNextButton, "3,0,C,C");
        vNavPanel.add(mLastButton, "4,0,C,C");

        add(vNavPanel, "0,1,C,C");

        // Set once here, e.g. "Seite 1 von 1"; actionPerformed does not call it.
        setPageCounter(mCurrentPage);

        // All four start disabled; only actionPerformed enables them, and that runs only on a
        // click.
        mFirstButton.setEnabled(false);
        mPreviousButton.setEnabled(false);
        mNextButton.setEnabled(false);
        mLastButton.setEnabled(false);
    }

    private void setPageCounter(int pPage) {
        mPageCounter.setText("Seite " + pPage + " von " + mLastPage);
    }

    /**
     * Reads line by line while the reader reports ready, appending the platform line separator
     * after each line, so the result ends with a separator and original line endings become the
     * platform's.
     */
    private StringBuffer getFileContent() {
        try {
            StringBuffer vBuffer = new StringBuffer();
            try (BufferedReader vFileReader = new BufferedReader(new FileReader(mFile))) {
                while (vFileReader.ready()) {
                    vBuffer.append(vFileReader.readLine());
                    vBuffer.append(System.getProperty("line.separator"));
                }
            }
            return vBuffer;
        }
        catch (IOException ex) {
            // The constructor turns this null into an empty string.
            Console.error(ex);
            return null;
        }
    }
}
