/*
 * Holds the running application's name, version, platform and main window, and drives its startup.
 * The constructor registers itself as the shared instance, detects the operating system and
 * installs a look and feel. Callers then set the main window and optional about, preferences and
 * quit callback names before calling exec. exec opens the window and either builds a Swing
 * application menu or, on Mac, passes the same callbacks to a menubar bridge loaded by reflection.
 */
package renbetix.appfwk;

import at.renbetix.tools.lib.util.Resource;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.dialog.AboutDialog;
import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;

import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.sf.tinylaf.Theme;

public final class Application {
	public static enum Platform {
		WINDOWS,
		MAC,
		UNIX
	};

	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently constructed
	 * Application, or null before any.
	 */
	private static Application mApplicationInstance = null;
	private Window mMainWindow = null;

	private String mApplicationName = null;
	private float mApplicationVersion = 0;
	private String mYearString = null;


	/**
	 * Method names that EventHandler invokes on the main window when a menu entry fires. A null
	 * about callback selects the built-in AboutDialog, and a null preferences callback leaves that
	 * entry out.
	 */
	private String mAboutMenuCallback = null;
	private String mPreferencesMenuCallback = null;
	private String mQuitMenuCallback = null;

	private Platform mPlatform = null;

	private AboutDialog mAboutDialog = null;


	public Application(String pName) {
		this(pName, 1.0F);
	}

	public Application(String pName, float pVersion) {
		this(pName, pVersion, false);
	}

	public Application(String pName, float pVersion, boolean disableLaf) {
		super();

		mApplicationInstance = this;
		mApplicationName = pName;
		mApplicationVersion = pVersion;

		// Platform is chosen from the os.name prefix, ignoring case; anything not starting with
		// WINDOWS or MAC, such as Linux, becomes UNIX.
		if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
			mPlatform = Platform.WINDOWS;
		}else if(System.getProperty("os.name").toUpperCase().startsWith("MAC")) {
			mPlatform = Platform.MAC;
		}else {
			mPlatform = Platform.UNIX;
		}

		// A look and feel that cannot be loaded is only reported on stderr, and construction still
		// completes.
		if(!disableLaf) {
			try {
				if(mPlatform == Platform.WINDOWS) {
					Theme.loadTheme(AppUtil.getResource("Default.theme"));
					UIManager.setLookAndFeel("net.sf.tinylaf.TinyLookAndFeel");
					UIManager.put("AppContentPane.border", "renbetix.appfwk.ui.laf.AppContentPaneBorder");
					UIManager.put("SplitPaneUI", "renbetix.appfwk.ui.laf.SplitPaneUI");
				}else if(mPlatform == Platform.UNIX) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}else if(mPlatform == Platform.MAC) {
					UIManager.setLookAndFeel("renbetix.macfwk.laf.PolishedMetalLookAndFeel");
				}
			}catch(UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				System.err.println("Look&Feel not supported.");
			}
		}
	}

	public void setAboutYearString(String pYearString) {
		mYearString = pYearString;
	}

	public String getYearString() {
		// Defaults to the current year, computed once and cached, so a later change of year is not
		// picked up.
		if(mYearString == null) {
			mYearString = new SimpleDateFormat("yyyy").format(new Date());
		}

		return mYearString;
	}

	public static Application getInstance() {
		return mApplicationInstance;
	}

	public String getName() {
		return mApplicationName;
	}

	public float getVersion() {
		return mApplicationVersion;
	}

	public Platform getPlatform() {
		return mPlatform;
	}

	public void setMainWindow(Window pMainWindow) {
		mMainWindow = pMainWindow;
	}

	public Window getMainWindow() {
		return mMainWindow;
	}

	public void setAboutMenuCallback(String pCallbackMethod) {
		mAboutMenuCallback = pCallbackMethod;
	}

	public String getAboutMenuCallback() {
		return mAboutMenuCallback;
	}

	public void setPreferencesMenuCallback(String pCallbackMethod) {
		mPreferencesMenuCallback = pCallbackMethod;
	}

	public String getPreferencesMenuCallback() {
		return mPreferencesMenuCallback;
	}

	public void setQuitMenuCallback(String pCallbackMethod) {
		mQuitMenuCallback = pCallbackMethod;
	}

	public String getQuitMenuCallback() {
		return mQuitMenuCallback;
	}

	public void exec() {
		// Without an application home the process exits with status -1 before any window is
		// touched.
		if(Resource.getApplicationHome() == null) {
			System.err.println("Error: Environment not set.");

			System.exit(-1);
		}

		if(mMainWindow != null) {
			// The window stays hidden while open() runs and the menu is inserted, so it first
			// becomes visible with its application menu in place.
			mMainWindow.setVisible(false);
			mMainWindow.open();
			if(mPlatform == Platform.MAC) {
				prepareMacApplicationMenuBar();
			}else {
				prepareApplicationMenuBar();
			}
			mMainWindow.setVisible(true);
		}
	}

	private void prepareApplicationMenuBar() {
		// Without an about callback, a new AboutDialog owned by the main window is opened;
		// otherwise the named method runs on the main window.
		JMenuItem mAboutItem = new JMenuItem("\u00dcber " + mApplicationName, AppUtil.getIcon("info"));

		if(mAboutMenuCallback == null) {
			mAboutDialog = new AboutDialog(mMainWindow);

			mAboutItem.addActionListener(EventHandler.registerEvent(mAboutItem, "actionPerformed", mAboutDialog, "open"));
		}else {
			mAboutItem.addActionListener(EventHandler.registerEvent(mAboutItem, "actionPerformed", mMainWindow, mAboutMenuCallback));
		}

		JMenuItem mConfigItem = new JMenuItem("Einstellungen", AppUtil.getIcon("settings"));
		// The preferences item is always wired, but it is only added to the menu when a callback
		// name is set.
		mConfigItem.addActionListener(EventHandler.registerEvent(mConfigItem, "actionPerformed", mMainWindow, mPreferencesMenuCallback));

		JMenuItem mExitItem = new JMenuItem("Beenden", AppUtil.getIcon("exit"));
		mExitItem.addActionListener(EventHandler.registerEvent(mExitItem, "actionPerformed", mMainWindow, mQuitMenuCallback));
		mExitItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_Q));


		JMenu vApplicationMenu = new JMenu(mApplicationName);
		// The mnemonic is the name's first character, and the menu icon is looked up under the
		// lower-cased name; an empty name makes charAt(0) throw.
		vApplicationMenu.setMnemonic(mApplicationName.charAt(0));
		vApplicationMenu.setIcon(AppUtil.getIcon(mApplicationName.toLowerCase()));
		vApplicationMenu.add(mAboutItem);
		if(mPreferencesMenuCallback != null) {
			vApplicationMenu.add(mConfigItem);
		}
		vApplicationMenu.addSeparator();
		vApplicationMenu.add(mExitItem);

		JMenuBar vApplicationMenuBar = mMainWindow.getMenuBar();
		if(vApplicationMenuBar == null) {
			vApplicationMenuBar = new JMenuBar();
			// The window is already open, so the new bar goes straight to its root pane.
			mMainWindow.getRootPane().setJMenuBar(vApplicationMenuBar);
		}
		// Index 0 puts the application menu first, ahead of any menus the window already had.
		vApplicationMenuBar.add(vApplicationMenu, 0);
	}

	private void prepareMacApplicationMenuBar() {
		try {
			// The bridge is loaded by name and created with its no-argument constructor. If either
			// step fails, the error is printed and no callbacks are registered.
			Class vCallbackClass = Class.forName("renbetix.macfwk.MenubarCallbackInterface");
			Object vCallbackObj = vCallbackClass.newInstance();

			// activate About-Menu
			EventHandler.invokeMethod(vCallbackObj, "setEnabledAboutMenu", true);

			// do we need Settings-Menu
			EventHandler.invokeMethod(vCallbackObj, "setEnabledPreferencesMenu", (mPreferencesMenuCallback != null));

			// register About-Menu
			if(mAboutMenuCallback == null) {
				mAboutDialog = new AboutDialog(mMainWindow);
				EventHandler.invokeMethodWithClass(vCallbackObj, "registerAboutMenuCallback", new Class[]{Window.class, String.class}, new Object[]{mAboutDialog, "open"});
			}else {
				EventHandler.invokeMethodWithClass(vCallbackObj, "registerAboutMenuCallback", new Class[]{Window.class, String.class}, new Object[]{mMainWindow, mAboutMenuCallback});
			}

			// Has Application Settings
			if(mPreferencesMenuCallback != null) {
				EventHandler.invokeMethodWithClass(vCallbackObj, "registerPreferencesMenuCallback", new Class[]{Window.class, String.class}, new Object[]{mMainWindow, mPreferencesMenuCallback});
			}

			// register Quit-Menu
			if(mQuitMenuCallback != null) {
				// A null quit callback registers nothing here, unlike the non-Mac menu, which
				// wires its exit item either way.
				EventHandler.invokeMethodWithClass(vCallbackObj, "registerQuitMenuCallback", new Class[]{Window.class, String.class}, new Object[]{mMainWindow, mQuitMenuCallback});
			}
		}catch(ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			System.err.println("Error invoking mac callback interface: " + e.toString());
		}
	}
}
