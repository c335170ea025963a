package at.renbetix.toolchain.lib.applicationfwk.ui.help;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A simple help window showing HTML pages with back and forward navigation.
 * 
 */
public class HelpBrowser {
    protected Window mHelpWindow = null;

    protected JEditorPane mHtmlPane = null;
    protected JButton mBackButton = null;
    protected JButton mForwardButton = null;

    protected URL mCurrentPageURL = null;
    /**
     * The last element is always the current page. The back button is enabled only while this list
     * holds more than one entry.
     */
    protected LinkedList<URL> mURLBackHistory = null;
    /**
     * The first element is the page that "forward" opens next.
     */
    protected LinkedList<URL> mURLForwardHistory = null;

    /**
     * Creates a new panel which displays a simple HTML page. The panel contains a back and a
     * forward button and a close button which are only enabled if appropriate. Furthermore a
     * scrollbar is automatically generated if necessary.
     * 
     * @param pTitle
     *            The resulting title of this help window.
     */
    public HelpBrowser(String pTitle) {
        this(null, pTitle);
    }

    /**
     * Creates a new panel which displays a simple HTML page. The panel contains a back and a
     * forward button and a close button which are only enabled if appropriate. Furthermore a
     * scrollbar is automatically generated if necessary.
     * 
     * @param pParent
     *            The parent of this help window.
     * @param pTitle
     *            The resulting title of this help window.
     */
    public HelpBrowser(Window pParent, String pTitle) {
        // initialize layout ...
        NaturalLayout vLayout = new NaturalLayout(1, 3);
        vLayout.setMargin(11);
        vLayout.setSpacing(6);
        vLayout.setRow(0, 0.0);

        // initialize dialog properties ...
        mHelpWindow = new Window(pParent, false);
        mHelpWindow.setAlwaysOnTop(false);
        mHelpWindow.setTitle(pTitle);
        mHelpWindow.setIcon(AppUtil.getIcon("help"));
        mHelpWindow.setLayout(vLayout);

        mHelpWindow.add(renderToolBar());

        mHtmlPane = new JEditorPane();
        mHtmlPane.setEditable(false);
        mHtmlPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent pEvent) {
                // Only clicks navigate; hover events (ENTERED, EXITED) are ignored.
                if (pEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // Following a link pushes it onto the back history and discards the
                        // forward history, as in a web browser. The history is updated before
                        // setPage, so a page that fails to load still stays in the history.
                        mCurrentPageURL = pEvent.getURL();
                        mURLBackHistory.add(mCurrentPageURL);
                        mURLForwardHistory.clear();
                        mForwardButton.setEnabled(false);
                        mHtmlPane.setPage(mCurrentPageURL);
                        mBackButton.setEnabled(true);
                    } catch (IOException ex) {
                        Window.error(mHelpWindow, "Fehler beim Aufrufen der Seite:", ex.getMessage());
                    }
                }
            }
        });

        mHelpWindow.add(new JScrollPane(mHtmlPane));

        JButton vCloseButton = new JButton("Schließen", AppUtil.getIcon("close"));
        vCloseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                mHelpWindow.close();
            }
            
        });
        // Closing via the title bar goes through the same close() as the close button.
        mHelpWindow.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent pEvent) {
                mHelpWindow.close();
            }
        });
       
        mHelpWindow.add(vCloseButton, "0,2,R,C");

        this.mURLBackHistory = new LinkedList<URL>();
        this.mURLForwardHistory = new LinkedList<URL>();
    }

    /**
     * Shows the help window with the HTML page at the given URL.
     * 
     * @param pIndexHtml
     *            The URL to show.
     */
    public void show(URL pIndexHtml) {
        // Each show() starts a fresh history whose only entry is the given page, so neither button
        // has anywhere to go.
        mURLBackHistory.clear();
        mURLForwardHistory.clear();
        mBackButton.setEnabled(false);
        mForwardButton.setEnabled(false);

        try {
            mCurrentPageURL = pIndexHtml;
            mURLBackHistory.add(mCurrentPageURL);
            mHtmlPane.setPage(mCurrentPageURL);

            if ((Application.getInstance() != null) && (Application.getInstance().getMainWindow() != null)) {
                Dimension vSize = Application.getInstance().getMainWindow().getSize();
                // The window is five sixths of the main window in each dimension, e.g. 1200x900
                // gives 1000x750.
                mHelpWindow.setSize(vSize.width - (vSize.width / 6), vSize.height - (vSize.height / 6));
            } else {
                mHelpWindow.setSize(1024, 768);
            }

            mHelpWindow.requestFocus();
            // Opened only if the page loaded; on an IOException the window stays hidden and an
            // error is shown.
            mHelpWindow.open();
        } catch (IOException ex) {
            Window.error(mHelpWindow, "Fehler beim Aufrufen der Seite:", ex.getMessage());
        }
    }

    /**
     * Builds the toolbar with the back and forward button. All buttons in the toolbar share one
     * common ActionListener which is constructed at this place.
     * 
     * @return The toolbar with the above mentioned buttons.
     */
    protected JToolBar renderToolBar() {
        // create listener ...
        ActionListener vActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
                // The commands must match the strings passed to setActionCommand below.
                String vAction = pEvent.getActionCommand();

                try {
                    if (vAction.equals("back")) {
                        // Example: back [A,B,C] showing C becomes forward [C], back [A,B], showing
                        // B. This needs at least two back entries, which the disabled back button
                        // ensures.
                        mURLForwardHistory.addFirst(mCurrentPageURL);
                        mForwardButton.setEnabled(true);
                        mURLBackHistory.removeLast();
                        mCurrentPageURL = mURLBackHistory.getLast();

                        if (mURLBackHistory.size() == 1) {
                            mBackButton.setEnabled(false);
                        }

                        mHtmlPane.setPage(mCurrentPageURL);
                    } else if (vAction.equals("forward")) {
                        // Guards against an empty forward list, since removeFirst would throw on
                        // it.
                        if (mURLForwardHistory.size() > 0) {
                            mCurrentPageURL = mURLForwardHistory.removeFirst();
                            mURLBackHistory.addLast(mCurrentPageURL);
                            mBackButton.setEnabled(true);
                            mHtmlPane.setPage(mCurrentPageURL);

                            if (mURLForwardHistory.size() == 0) {
                                mForwardButton.setEnabled(false);
                            }
                        }
                    }
                } catch (IOException ex) {
                    Window.error(mHelpWindow, "Fehler beim Aufrufen der Seite:", ex.getMessage());
                }
            }
        };

        // create back and forward buttons ...
        JToolBar vToolBar = new JToolBar();
        vToolBar.setBorderPainted(false);
        vToolBar.setFloatable(false);
        vToolBar.setRollover(true);

        mBackButton = new JButton(AppUtil.getIcon("back"));
        mBackButton.setToolTipText("Zurück");
        mBackButton.setActionCommand("back");
        mBackButton.addActionListener(vActionListener);
        // Both buttons start disabled because there is no history yet.
        mBackButton.setEnabled(false);

        mForwardButton = new JButton(AppUtil.getIcon("forward"));
        mForwardButton.setToolTipText("Vorwärts");
        mForwardButton.setActionCommand("forward");
        mForwardButton.addActionListener(vActionListener);
        mForwardButton.setEnabled(false);

        vToolBar.add(mBackButton);
        vToolBar.add(mForwardButton);

        return vToolBar;
    }
}
