/*
 * Wraps a Swing panel as the content of a top-level window that is built on demand: open() creates
 * a JFrame when there is no parent and a JDialog owned by the parent's frame or dialog otherwise.
 * Until then, setters only record settings in fields, and open() copies them, together with any
 * queued window, focus and key listeners, onto the new window. Setters for title, size,
 * always-on-top and visibility also update the window once it exists. The static helpers build
 * message and input dialogs from this class, open them, and report the chosen button through
 * static fields shared by all such dialogs.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.Constraints;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The panel itself is the window's content; the frame or dialog around it is created only by
 * open() and kept for later calls, so most settings must be made before the first open().
 */
public class Window extends JPanel {
	/**
	 * Option codes returned by the option dialogs; createOptionDialog turns each one into a button
	 * and an action command.
	 */
	public static final int OPTION_OK 			= 0;
	public static final int OPTION_CANCEL 		= 1;
	public static final int OPTION_YES 	  		= 2;
	public static final int OPTION_YES_ALL 		= 3;
	public static final int OPTION_NO			= 4;
	
	/**
	 * This is shared by all option dialogs and holds the last option a handler wrote. Each option
	 * dialog starts it at OPTION_CANCEL, so closing the window without a button is no answer.
	 */
	private static int mDialogOption 	= -1;
	/**
	 * Result of the last input dialog: the field text on OK or Enter, null on Cancel, Escape or a
	 * closed window.
	 */
	private static String mInputRetVal 	= null;
	
	/**
	 * At most one of mFrame and mDialog is ever set, by the first open(), chosen by whether
	 * mParent is null; close() disposes it but keeps the reference.
	 */
	private JFrame mFrame 		= null;
	private JDialog mDialog		= null;
	/**
	 * Decides at open() between a root frame and a dialog, and which window owns the dialog.
	 */
	private Window mParent		= null;
	private String mTitle		= null;
	private ImageIcon mIcon		= null;
	/**
	 * Last size given to setSize; open() applies it to the window again unless pack() was
	 * requested.
	 */
	private Dimension mSize		= null;
	
	private boolean mUseDecoration 		= true;
	private Window mLocationRelativeTo	= null;
	private boolean mResizable			= true;
	private JMenuBar mMenuBar			= null;
	
	/**
	 * Set by pack(); makes open() pack the window as its last sizing step, so it overrides mSize
	 * and the minimum and maximum sizes.
	 */
	private boolean mPack				= false;
	private Dimension mMinimumSize		= null;
	private Dimension mMaximumSize		= null;
	
	private WindowListener mWindowListener	= null;
	private boolean mAlwaysOnTop			= false;
	private boolean mAutoFocusEnabled		= true;
	/**
	 * Only used for dialogs; a root frame never closes from its title bar by itself.
	 */
	private boolean mIsCloseable			= true;
	private boolean mIsMaximized			= false;
	private boolean mIsVisible				= false;
	
	private boolean mIsModal				= true;
	/**
	 * Holds the toolbars stacked in rows; only a root frame puts it in its content pane, so
	 * dialogs show no toolbars.
	 */
	private JPanel mToolbarPanel			= null;
	private Container mStatusbar			= null;
	/**
	 * Target object and method name passed to EventHandler for the windowClosing event when the
	 * window is built.
	 */
	private Object mExitCallbackOwner		= null;
	private String mExitCallbackMethod		= null;
	
	/**
	 * Listeners queued here are attached to the top-level window only when open() builds it; ones
	 * added later are never attached.
	 */
	private ArrayList<WindowListener> mWinListeners = null;
	private ArrayList<FocusListener> mFocusListeners= null;
	private ArrayList<KeyListener> mKeyListeners	= null;

	private boolean mDisabledStatusBar	= false;

	public Window() {
		this(null);
	}
	
	public Window(Window pParent) {
		this(pParent, true);
	}

	/**
	 * With a parent, Escape anywhere in the focused window closes it; a root window gets no such
	 * binding.
	 */
	public Window(Window pParent, boolean pModal) {
		super();
		
		mParent = pParent;
		mIsModal = pModal;
		mToolbarPanel = new JPanel();
		
		if (pParent != null) {
			registerKeyboardAction(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					close();
				}
			}, 
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
		
		if (mFrame != null) mFrame.setTitle(pTitle);
		else if (mDialog != null) mDialog.setTitle(pTitle);
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setIcon(ImageIcon pIcon) {
		mIcon = pIcon;
	}
	
	public ImageIcon getIcon() {
		return mIcon;
	}
	
	public void setSize(Dimension pSize) {
		// A null size is ignored, so mSize stays as it was.
		if (pSize == null) return;
		
		// Sizes the panel and, if built, the surrounding window to the same dimension, so the
		// panel size is briefly the window size until layout runs.
		super.setSize(pSize.width, pSize.height);
		mSize = pSize;
		
		if (mFrame != null)	mFrame.setSize(pSize);
		else if (mDialog != null) mDialog.setSize(pSize);
	}
	
	public void setSize(int pWidth, int pHeight) {
		setSize(new Dimension(pWidth, pHeight));
	}
	
	public Dimension getSize() {
		return super.getSize();
	}
	
	public void setUndecorated(boolean pUndecorated) {
		mUseDecoration = !pUndecorated;
	}
	
	public boolean isUndecorated() {
		return !mUseDecoration;
	}
	
	public void setLocationRelativeTo(Window pWindow) {
		mLocationRelativeTo = pWindow;
	}
	
	public void setResizable(boolean pResizable) {
		mResizable = pResizable;
	}
	
	public boolean isResizable() {
		return mResizable;
	}
	
	public void setMenuBar(JMenuBar pMenuBar) {
		mMenuBar = pMenuBar;
	}
	
	public JMenuBar getMenuBar() {
		return mMenuBar;
	}
	
	/**
	 * Only stores the value for open(), which enlarges the packed window to it; it does not change
	 * the size Swing layouts compute for the panel.
	 */
	@Override
	public void setMinimumSize(Dimension pDimension) {
		mMinimumSize = pDimension;
	}
	
	@Override
	public Dimension getMinimumSize() {
		// Returns the stored value, which is null until setMinimumSize is called.
		return mMinimumSize;
	}
	
	public void setMaxSize(Dimension pDimension) {
		mMaximumSize = pDimension;
	}
	
	public Dimension getMaxSize() {
		return mMaximumSize;
	}
	
	/**
	 * Before open() this only sets a flag; afterwards it packs the existing window at once.
	 */
	public void pack() {
		mPack = true;
		if (mFrame != null) mFrame.pack();
		else if (mDialog != null) mDialog.pack();
	}
	
	/**
	 * The listener is also queued with the others, so calling this twice queues both listeners.
	 */
	public void setWindowListener(WindowListener pListener) {
		mWindowListener = pListener;
		addWindowListener(mWindowListener);
	}
	
	public WindowListener getWindowListener() {
		return mWindowListener;
	}
    
    public void addWindowListener(WindowListener pListener) {
    	if (mWinListeners == null) mWinListeners = new ArrayList<WindowListener>();
    	mWinListeners.add(pListener);
    }
    
    /**
     * Returns null, not an empty array, when nothing was added.
     */
    public WindowListener[] getWindowListeners() {
    	if (mWinListeners == null) return null;
    	
    	return mWinListeners.toArray( new WindowListener[0]);
    }
    
    /**
     * Does not register on the panel itself; the listener is queued and attached to the frame or
     * dialog by open().
     */
    @Override
    public void addFocusListener(FocusListener pListener) {
    	if (mFocusListeners == null) mFocusListeners = new ArrayList<FocusListener>();
    	mFocusListeners.add(pListener);
    }
    
    @Override
	public FocusListener[] getFocusListeners() {
    	if (mFocusListeners == null) return null;
    	
    	return mFocusListeners.toArray( new FocusListener[0]);
	}
    
    @Override
	public void addKeyListener(KeyListener pListener) {
    	if (mKeyListeners == null) mKeyListeners = new ArrayList<KeyListener>();
    	mKeyListeners.add(pListener);
	}
    
    @Override
	public KeyListener[] getKeyListeners() {
    	if (mKeyListeners == null) return null;
    	
    	return mKeyListeners.toArray( new KeyListener[0]);
	}
    
    /**
     * The method is looked up by name through EventHandler at open(), so it must be set before the
     * first open().
     */
    public void setExitCallback(Object pOwner, String pCallback) {
    	mExitCallbackOwner = pOwner;
    	mExitCallbackMethod = pCallback;
    }

	public void setAlwaysOnTop(boolean pAlwaysOnTop) {
		mAlwaysOnTop = pAlwaysOnTop;
		
		if (mFrame != null) mFrame.setAlwaysOnTop(pAlwaysOnTop);
		else if (mDialog != null) mDialog.setAlwaysOnTop(pAlwaysOnTop);
	}

	public boolean isAlwaysOnTop() {
		return mAlwaysOnTop;
	}
	
	public void setAutoFocusEnabled(boolean pAutoFocusEnabled) {
		mAutoFocusEnabled = pAutoFocusEnabled;
	}
	
	public boolean isAutoFocusEnabled() {
		return mAutoFocusEnabled;
	}
	
	public void setIsClosable(boolean pClosable) {
		mIsCloseable = pClosable;
	}
	
	public boolean isCloseable() {
		return mIsCloseable;
	}
	
	public void setMaximized(boolean pMaximize) {
		mIsMaximized = pMaximize;
	}
	
	public boolean isMaximized() {
		return mIsMaximized;
	}
	
	/**
	 * Only the frame or dialog is shown or hidden; before open() this just records the flag that
	 * open() overwrites with true.
	 */
	public void setVisible(boolean pVisible) {
		mIsVisible = pVisible;
		
		if (mFrame != null) mFrame.setVisible(pVisible);
		else if (mDialog != null) mDialog.setVisible(pVisible);
	}
	
	/**
	 * Reports the stored flag, not whether a window is really on screen; the option dialogs use it
	 * on the parent to decide whether to wait.
	 */
	public boolean isVisible() {
		return mIsVisible;
	}
	
	/**
	 * Each toolbar is fixed in place, without border and with rollover buttons; on the Mac
	 * platform its buttons are centred.
	 */
	public void addToolBar(JToolBar pToolbar) {
		pToolbar.setRollover(true);
		pToolbar.setBorderPainted(false);
		pToolbar.setFloatable(false);
		
		if (Application.getInstance().getPlatform() == Application.Platform.MAC) {
			pToolbar.setLayout(new FlowLayout(FlowLayout.CENTER));
		}
		
		// The layout is rebuilt with one column and one row per toolbar, so with one toolbar
		// already added the new layout is 1 by 2 and the new toolbar takes the second row.
		NaturalLayout vLayout = new NaturalLayout(1, 1 + mToolbarPanel.getComponentCount());
		vLayout.setMargin(0);
		vLayout.setSpacing(0);		
		mToolbarPanel.setLayout(vLayout);
		mToolbarPanel.add(pToolbar);
	}
	
	public JToolBar[] getToolBars() {
		// Returns null, not an empty array, when no toolbar was added.
		if (mToolbarPanel.getComponentCount() == 0) return null;
		else {
			Component[] vComponents = mToolbarPanel.getComponents();
			// The copy into a JToolBar array holds because only addToolBar adds components to the
			// toolbar panel.
			return Arrays.copyOf(vComponents, vComponents.length, JToolBar[].class);
		}
	}
	
	public void setStatusBar(Container pContainer) {
		mStatusbar = pContainer;
	}
	
	public Container getStatusBar() {
		return mStatusbar;
	}

	@Deprecated
	public void disableStatusBar(boolean pDisable) {
		mDisabledStatusBar = pDisable;
	}
	
	@Deprecated
	public boolean isStatusBarDisabled() {
		return mDisabledStatusBar;
	}
	
	/**
	 * The first call builds, configures and shows the window; later calls only show it again or
	 * bring it to focus. For a modal dialog the final setVisible call blocks until the dialog is
	 * closed.
	 */
	public void open() {
		mIsVisible = true;
		
		// Dialog/Frame wurde noch nicht instanziiert
		if (mFrame == null && mDialog == null) {
			
			java.awt.Window vWin = null;
			
			if (mParent == null) {
				// Root-Fenster
				mFrame= new JFrame();
				// Apple UI-Spezifisch (MetalLook)
				mFrame.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
				
				mFrame.setTitle(mTitle);
				mFrame.setJMenuBar(mMenuBar);
				mFrame.setResizable(mResizable);
				mFrame.setUndecorated(!mUseDecoration);
				// Closing the frame from its title bar does nothing unless a window listener, such
				// as the exit callback, reacts to windowClosing.
				mFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				if (mIsMaximized) {
					mFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
				}
				
				if (mIcon != null) {
					mFrame.setIconImage(mIcon.getImage());
				}
				
				// Layout: Toolbar, Inhalt, Statusbar
				NaturalLayout vContentPaneLayout = new NaturalLayout(1, 3, 0, 0);
				vContentPaneLayout.setRow(0, -3.0);			// Font-Höhe - plattform abhängig
				vContentPaneLayout.setRow(1, -1.0);			// variable Größe
				vContentPaneLayout.setRow(2, (mStatusbar == null) ? -3.0 : 20.0);	// Font-Höhe/20 - plattform abhängig
				
				if (getBorder() == null) {					
					// The border class name comes from the look and feel defaults; if it cannot be
					// loaded or created, a warning is printed and the panel stays without a
					// border.
					String vBorderClass = UIManager.getString("AppContentPane.border");
					if (vBorderClass != null) {
						try {
							setBorder((Border) Class.forName(vBorderClass).newInstance());
						} catch (IllegalAccessException ex) {
							System.err.println("Warning: " + ex.toString());
						} catch (InstantiationException ex) {
							System.err.println("Warning: " + ex.toString());
						} catch (ClassNotFoundException ex) {
							System.err.println("Warning: " + ex.toString());
						}
					}
				}

				JPanel vContentPane = new JPanel(vContentPaneLayout);
				vContentPane.add(mToolbarPanel, "0,0,F,C");
				// The panel fills the middle row, between the toolbar panel above and the optional
				// status bar below.
				vContentPane.add(this,  		"0,1,F,F");

				// Content-Pane zusätzlich im UIManager hinterlegen
				UIManager.put("Window.contentPane", vContentPane);
				if (mStatusbar != null) {
					vContentPane.add(mStatusbar, "0,2,F,C");
				}				
				// The same content pane is also stored under a global UIManager key, which the
				// next root window opened replaces.
				mFrame.setContentPane(vContentPane);

				vWin = mFrame;				
			} else {
				// Modal Dialog benötigt Window als Parameter
				if (mParent.mFrame != null) {
					// A dialog is owned by the parent's frame or dialog if the parent has been
					// opened, so it stays above that window.
					mDialog = new JDialog(mParent.mFrame, mIsModal);
				} else if (mParent.mDialog != null){
					mDialog = new JDialog(mParent.mDialog, mIsModal);
				}

				else {
					// ohne geöffnetes Elternfenster: ohne Besitzer, aber modal wie verlangt
					mDialog = new JDialog((java.awt.Frame) null, mIsModal);
				}

				mDialog.setTitle(mTitle);
				// A dialog shows only this panel: no toolbar panel and no status bar.
				mDialog.setContentPane(this);
				mDialog.setJMenuBar(mMenuBar);
				mDialog.setResizable(mResizable);
				mDialog.setUndecorated(!mUseDecoration);
				
				// Otherwise the dialog keeps JDialog's default of hiding on close, so a later
				// open() can show it again.
				if (!mIsCloseable) {
					mDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				}
				
				vWin = mDialog;
			}
			
			// interne Minimal-Größe bereits definiert?
			if (mMinimumSize != null) {

				// Packing first gives the preferred size, and each dimension is raised to the
				// minimum: packed 200 by 100 with a minimum of 285 by 140 gives 285 by 140.
				vWin.pack();
				int vCalculatedWidth = vWin.getSize().width;
				int vCalculatedHeight = vWin.getSize().height;

				// X-Dimension übernehmen wenn Dimension zu gering
				if (vWin.getSize().width < mMinimumSize.width) {
					vCalculatedWidth = mMinimumSize.width;
				}

				// Y-Dimension übernehmen wenn Dimension zu gering
				if (vWin.getSize().height < mMinimumSize.height) {
					vCalculatedHeight = mMinimumSize.height;
				}

				// This goes through setSize(Dimension), which also stores mSize and resizes the
				// new frame or dialog.
				setSize(vCalculatedWidth, vCalculatedHeight);
				
			}
			
			// Größe übergeben und Maximum Größe definiert?
			if (this.getSize() != null && mMaximumSize != null) {
			
				// interne Minimal-Größe nicht definiert?
				if (mMinimumSize == null) vWin.pack();

				// The maximum clamps the panel's current size per dimension: 800 by 600 with a
				// maximum of 640 by 480 gives 640 by 480, while 500 by 600 gives 500 by 480.
				int vCalculatedWidth = getSize().width;
				int vCalculatedHeight = getSize().height;

				// setze auf maximal definierte X-Dimension
				if (mMaximumSize.width < vCalculatedWidth) {
					vCalculatedWidth = mMaximumSize.width;
				}

				// setze auf maximal definierte Y-Dimension
				if (mMaximumSize.height < vCalculatedHeight) {
					vCalculatedHeight = mMaximumSize.height;
				}

				setSize(vCalculatedWidth, vCalculatedHeight);
			}
			
			// Queued listeners are attached only here, once, when the window is created.
			if (mWinListeners != null) {
				for (WindowListener vListener : mWinListeners) {
					vWin.addWindowListener(vListener);
				}
			}
			
			if (mFocusListeners != null) {
				for (FocusListener vListener : mFocusListeners) {
					vWin.addFocusListener(vListener);
				}
			}
			
			if (mKeyListeners != null) {
				for (KeyListener vListener : mKeyListeners) {
					vWin.addKeyListener(vListener);
				}
			}

	    	if (mExitCallbackOwner != null && mExitCallbackMethod != null) {
	    		vWin.addWindowListener(EventHandler.registerEvent(vWin, "windowClosing", mExitCallbackOwner, mExitCallbackMethod));
	    	}
	    	
	    	// mPack wins over any size; otherwise mSize, which the minimum and maximum steps may
	    	// have just set, is applied again.
	    	if (mPack) vWin.pack();
	    	else if (mSize != null) vWin.setSize(mSize);
			
	    	vWin.setAlwaysOnTop(mAlwaysOnTop);
	    	// A null target centres the window on the screen.
	    	vWin.setLocationRelativeTo(mLocationRelativeTo);
	    	vWin.setAutoRequestFocus(mAutoFocusEnabled);
	    	// mIsVisible was set to true at the start of open(), so this shows the window.
	    	vWin.setVisible(mIsVisible);
	    	
		} else {
			// Frame bereits instanziiert
			if (mFrame != null) {
				if (mFrame.isVisible()) {
					mFrame.requestFocus();
				} else {
					mFrame.setVisible(true);
				}
			}
			// Alternativ: Dialog bereits instanziiert
			else {
				if (mDialog.isVisible()) {
					mDialog.requestFocus();
				} else {
					mDialog.setVisible(true);
				}
			}
			
		}
	}
	
	/**
	 * Disposes the window but keeps the reference, so open() can show it again without rebuilding
	 * it.
	 */
	public void close() {
		if (mFrame != null) {
			mFrame.dispose();
		} 
		else if (mDialog != null) {
			mDialog.dispose();
		}
	}
	
	// Static Dialog methods
	public static boolean error(Window pParent, String pMessage, String pDescription) {
		// True only when Ok was pressed; Escape or closing the window leaves OPTION_CANCEL and
		// gives false.
		return createOptionDialog(pParent, "Error", "error", pMessage, pDescription,
				new int[] {OPTION_OK}, (pParent == null || !pParent.isVisible())) == OPTION_OK;
	}
	
	/**
	 * Each helper makes the caller wait for an answer when there is no parent or the parent is not
	 * visible.
	 */
	public static int warning(Window pParent, String pMessage, String pDescription) {
		return createOptionDialog(pParent, "Warning", "warning", pMessage, pDescription,
				new int[] {OPTION_OK, OPTION_CANCEL }, (pParent == null || !pParent.isVisible()));
	}
	
	public static void info(Window pParent, String pMessage, String pDescription) {
		createOptionDialog(pParent, "Information", "info", pMessage, pDescription, 
				new int[] {OPTION_OK}, (pParent == null || !pParent.isVisible()));
	}
	
	public static int confirm(Window pParent, String pMessage, String pDescription) {
		// Returns OPTION_YES, OPTION_NO or OPTION_CANCEL; Enter acts as Yes.
		return createOptionDialog(pParent, "Confirm", "confirm", pMessage, pDescription, 
				new int[] {OPTION_YES, OPTION_NO, OPTION_CANCEL }, (pParent == null || !pParent.isVisible()));
	}
	
	public static int confirmMultiple(Window pParent, String pMessage, String pDescription) {
		return createOptionDialog(pParent, "Confirm", "confirm", pMessage, pDescription,
				new int[] {OPTION_YES, OPTION_YES_ALL, OPTION_NO, OPTION_CANCEL }, (pParent == null || !pParent.isVisible()));
	}
	
	/**
	 * Returns the entered text, or null when the dialog was cancelled or closed.
	 */
	public static String input(Window pParent, String pPrompt) {
		return createInputDialog(pParent, "Input", "input", pPrompt, false);
	}
	
	public static String password(Window pParent, String pPrompt) {
		return createInputDialog(pParent, "Password", "password", pPrompt, true);
	}
	
	/**
	 * Builds a non-resizable dialog with an icon, a bold message, a description and one button per
	 * option code, then opens it and returns the code held in mDialogOption.
	 */
	protected static int createOptionDialog(Window pParent, String pTitle, String pIconName, 
			String pMessage, String pDescription, int[] pOptions, boolean wait) {
		// Without a parent the dialog gets an unopened one, so it is a modal dialog and not a root
		// frame that the caller (maybe the event thread) would have to wait for.
		final Window vDialogWindow = new Window((pParent == null) ? new Window() : pParent, true);
		mDialogOption = OPTION_CANCEL;
		
		// This Escape binding comes after the constructor's one for the same key and takes its
		// place, so Escape records Cancel and also wakes a waiting caller.
		vDialogWindow.registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				// ESCAPE == Cancel-Button
				mDialogOption = OPTION_CANCEL;
				vDialogWindow.close();
				
				if (wait) synchronized (vDialogWindow) {
					vDialogWindow.notify();
				}
			}
		}, 
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
		JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		NaturalLayout vLayout = new NaturalLayout(2, 5);
		vLayout.setMargin(11);
		vLayout.setSpacing(6);
		// Gives the last of the five rows a fixed size of 5.
		vLayout.setRow(4, 5d);
		
		vDialogWindow.setLayout(vLayout);
		vDialogWindow.setTitle(pTitle);
		vDialogWindow.setResizable(false);
		
		JLabel vIconLabel = new JLabel(AppUtil.getIcon(pIconName, "64x64"));
		vDialogWindow.add(vIconLabel, new Constraints(0, 0, 0, 4, 1, 0));
		
		JLabel vMsgLabel = new JLabel(pMessage);
		vMsgLabel.setFont(vMsgLabel.getFont().deriveFont(Font.BOLD));
		vDialogWindow.add(vMsgLabel, "1,0,L,T");
		
		// A read-only, transparent text area rather than a label, so line breaks in the
		// description are shown.
		JTextArea vDescLabel = new JTextArea(pDescription);
		vDescLabel.setEditable(false);
		vDescLabel.setOpaque(false);
		vDescLabel.setFont(vDescLabel.getFont().deriveFont(Font.PLAIN));
		vDialogWindow.add(vDescLabel, "1,2,L,C");
		
		ActionListener vButtonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				// The action command set on each button selects the option code; an unknown
				// command leaves the previous value.
				String vCommand = pEvent.getActionCommand();
				if(vCommand.equals("OK")){
					mDialogOption = OPTION_OK;
				}
				else if(vCommand.equals("CANCEL")){
					mDialogOption = OPTION_CANCEL;
				}
				else if(vCommand.equals("YES")){
					mDialogOption = OPTION_YES;
				}
				else if(vCommand.equals("YES_ALL")){
					mDialogOption = OPTION_YES_ALL;
				}
				else if(vCommand.equals("NO")){
					mDialogOption = OPTION_NO;
				}
				
				vDialogWindow.close();
				
				// Wakes the caller blocked in the wait loop below; the monitor is the dialog
				// window itself.
				if (wait) synchronized (vDialogWindow) {
					vDialogWindow.notify();
				}
			}
		};
		
		NaturalLayout vButtonLayout = new NaturalLayout(pOptions.length, 1);
		vButtonLayout.setMargin(11);
		vButtonLayout.setSpacing(4);
		JPanel vButtonPanel = new JPanel(vButtonLayout);
		
		JButton vButton = null;
		// Buttons appear in the order of pOptions, one column each; a code outside the five
		// constants gets a button without text.
		for (int idx = 0; idx < pOptions.length; idx++) {
			vButton = new JButton();
			vButton.addActionListener(vButtonActionListener);

			switch (pOptions[idx]) {
				case OPTION_OK:
					vButton.setText("Ok");
					vButton.setIcon(AppUtil.getIcon("ok"));
					vButton.setActionCommand("OK");
					// Enter triggers Ok; for Yes a later binding of the same key takes the place
					// of an earlier one.
					vDialogWindow.registerKeyboardAction(vButtonActionListener,
							"OK", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
							JComponent.WHEN_IN_FOCUSED_WINDOW);
					break;
				case OPTION_CANCEL:
					vButton.setText("Abbrechen");
					vButton.setIcon(AppUtil.getIcon("cancel"));
					vButton.setActionCommand("CANCEL");
					break;
				case OPTION_YES:
					vButton.setText("Ja");
					vButton.setIcon(AppUtil.getIcon("apply"));
					vButton.setActionCommand("YES");
					vDialogWindow.registerKeyboardAction(vButtonActionListener,
							"YES", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
							JComponent.WHEN_IN_FOCUSED_WINDOW);
					break;
				case OPTION_YES_ALL:
					vButton.setText("Ja, alle");
					vButton.setIcon(AppUtil.getIcon("apply_all"));
					vButton.setActionCommand("YES_ALL");
					break;
				case OPTION_NO:
					vButton.setText("Nein");
					vButton.setIcon(AppUtil.getIcon("no"));
					vButton.setActionCommand("NO");
					break;
			}
			vButtonPanel.add(vButton);
		}
		vDialogWindow.add(vButtonPanel, "1,3,R,C");
		
		// The minimum keeps short messages from producing a tiny dialog; open() raises the packed
		// size to 285 by 140 where it is smaller.
		vDialogWindow.setMinimumSize(new Dimension(285, 140));		
		vDialogWindow.setLocationRelativeTo(pParent);
		vDialogWindow.open();
		
		// When wait is true and the dialog is still showing (a modal one has returned from open()
		// once it was closed), the calling thread blocks on the dialog's monitor until a button or
		// Escape handler calls notify.
		if (wait) synchronized (vDialogWindow) {
			try {
				while (vDialogWindow.isShowing()) vDialogWindow.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}	
		
		// Read from the shared static field, so two option dialogs open at once overwrite each
		// other's answer.
		return mDialogOption;
	}
	
	/**
	 * Builds a dialog with a prompt, a text or password field and Ok and Cancel buttons; the
	 * answer travels through mInputRetVal.
	 */
	protected static String createInputDialog(Window pParent, String pTitle, String pIconName, String pPrompt, boolean pIsPassword) {
		// Reset first so any exit without Ok or Enter yields null.
		mInputRetVal = null;
		
		// With a non-null parent this is a modal dialog whose open() returns only after it closes,
		// so mInputRetVal is read after the user answered; the constructor's Escape binding closes
		// it with null.
		final Window vDialogWindow = new Window(pParent);

		NaturalLayout vLayout = new NaturalLayout(2, 5);
		vLayout.setMargin(11);
		vLayout.setSpacing(6);
		vLayout.setRow(2, 20d);
		
		vDialogWindow.setLayout(vLayout);
		vDialogWindow.setTitle(pTitle);
		vDialogWindow.setResizable(false);
		
		JLabel vIconLabel = new JLabel(AppUtil.getIcon(pIconName, "64x64"));
		vDialogWindow.add(vIconLabel, new Constraints(0, 0, 0, 3, 1, 0));
		
		JLabel vMsgLabel = new JLabel(pPrompt);
		vDialogWindow.add(vMsgLabel, "1,0,L,T");
		
		// A password field is a JTextField subclass, so both cases share the listeners below.
		final JTextField vInputField = pIsPassword ? new JPasswordField() : new JTextField();
		// Enter in the field acts like Ok: it stores the text and closes the dialog.
		vInputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent pEvent) {
				if (pEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					mInputRetVal = vInputField.getText();
					vDialogWindow.close();
				}
			}
		});
		vDialogWindow.add(vInputField, "1,2,L,C");
		

		ActionListener vButtonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				String vCommand = pEvent.getActionCommand();

				if(vCommand.equals("OK")){
					mInputRetVal = vInputField.getText();
				}
				else if(vCommand.equals("CANCEL")){
					mInputRetVal = null;
				}

				vDialogWindow.close();
			}
		};
	
		
		// Two columns hold Ok and Cancel side by side.
		NaturalLayout vButtonLayout = new NaturalLayout(2, 1);
		vButtonLayout.setMargin(0);
		vButtonLayout.setSpacing(4);
		JPanel vButtonPanel = new JPanel(vButtonLayout);	
		
		JButton vOKButton = new JButton();
		vOKButton.setText("Ok");
		vOKButton.setIcon(AppUtil.getIcon("ok"));
		vOKButton.setActionCommand("OK");
		vOKButton.addActionListener(vButtonActionListener);
		
		vButtonPanel.add(vOKButton);
		
		JButton vCancelButton = new JButton();
		vCancelButton.setText("Cancel");
		vCancelButton.setIcon(AppUtil.getIcon("cancel"));
		vCancelButton.setActionCommand("CANCEL");
		vCancelButton.addActionListener(vButtonActionListener);
		
		vButtonPanel.add(vCancelButton);
		
		vDialogWindow.add(vButtonPanel, "1,3,R,C");
		
		vDialogWindow.setMinimumSize(new Dimension(285, 140));		
		vDialogWindow.setLocationRelativeTo(pParent);
		vDialogWindow.open();
		
		// Returns null for Cancel, Escape or a closed window, and the text, possibly empty, for Ok
		// or Enter.
		return mInputRetVal;
	}
	
	/**
	 * Linear search that returns true as soon as pId is found; an empty list gives false.
	 */
	protected boolean existsIdIn(int pId, int[] pIdList) {
		for (int idx = 0; idx < pIdList.length; idx++) {
			if (pIdList[idx] == pId) return true; 
		}
		
		return false;
	}

}
