/*
 * Holds the running program's identity and platform, and wires its main window and standard About,
 * Preferences and Quit actions. The constructor detects the platform from os.name, installs a look
 * and feel for it unless disabled, and registers itself for getInstance. Callers then set the main
 * window and any handlers before calling exec. exec reads those handlers to build the menus, so
 * handlers set after it have no effect. On macOS the actions go to the system application menu
 * through Desktop; elsewhere they form a menu prepended to the window's menu bar.
 */
package at.renbetix.toolchain.lib.applicationfwk;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.dialog.AboutDialog;
import at.renbetix.toolchain.lib.util.Resource;
import at.renbetix.toolchain.lib.util.Version;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.sf.tinylaf.Theme;

public final class Application
{
	public static enum Platform {WINDOWS, MAC, UNIX};
	
	/**
	 * Overwritten by every constructor, so getInstance returns the most recently created
	 * Application, or null before the first one.
	 */
	private static Application mApplicationInstance = null;	
	private Window mMainWindow = null;
	private String mApplicationName = null;
	private Version mApplicationVersion = null;
	private String mYearString = null;
	private ActionListener mAboutHandler = null;
	private ActionListener mPreferencesHandler = null;
	private ActionListener mQuitHandler = null;
	private Platform mPlatform = null;
	private AboutDialog mAboutDialog = null;
		
	public Application(String pName, Version pVersion)
	{
		this(pName, pVersion, false);
	}
	
	public Application(String pName, Version pVersion, boolean disableLaf)
	{
		mApplicationInstance = this;
		mApplicationName = pName;
		mApplicationVersion = pVersion;
		
		// os.name is upper-cased and matched by prefix, so "Mac OS X" gives MAC and "Linux" gives
		// UNIX; any name that matches neither prefix also becomes UNIX.
		if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			mPlatform = Platform.WINDOWS;
		}
		else if (System.getProperty("os.name").toUpperCase().startsWith("MAC"))
		{
			mPlatform = Platform.MAC;
		}
		else
		{
			mPlatform = Platform.UNIX;
		}
		
		// With disableLaf set, the platform is still detected, but no look and feel or macOS
		// property is installed.
		if (!disableLaf)
		{
			try
			{			
				if (mPlatform == Platform.WINDOWS) 
				{
					// Look&Feel (TinyLaf theme)
					Theme.loadTheme(Resource.getAsUrl("Default.theme"));
					UIManager.setLookAndFeel("net.sf.tinylaf.TinyLookAndFeel");
					// These entries name custom border and split-pane UI classes for the TinyLaf
					// setup; other platforms never get them.
					UIManager.put("AppContentPane.border", "at.renbetix.toolchain.lib.applicationfwk.ui.laf.AppContentPaneBorder");
					UIManager.put("SplitPaneUI", "at.renbetix.toolchain.lib.applicationfwk.ui.laf.SplitPaneUI");
				}
				else if (mPlatform == Platform.UNIX)
				{ 
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				else if (mPlatform == Platform.MAC)
				{
					// Apple Mac Layout
					System.setProperty("apple.laf.useScreenMenuBar", "true");
					System.setProperty("apple.awt.application.name", mApplicationName);
					System.setProperty("apple.awt.application.appearance", "system"); 
					FlatLightLaf.setup();					
				}
			}
			catch (UnsupportedLookAndFeelException | ClassNotFoundException  | InstantiationException | IllegalAccessException ex)
			{
				// A failure is only reported, and start-up goes on with whichever look and feel
				// was already active.
				System.err.println("Look&Feel not supported.");
			}
		}		
	}
	
	public void setAboutYearString(String pYearString)
	{
		mYearString = pYearString;
	}
	
	public String getYearString()
	{
		if(mYearString == null)
		{
			// If no year was set, the current four-digit year is computed once and cached, so
			// later calls return the same text.
			mYearString = new SimpleDateFormat("yyyy").format(new Date());
		}
		
		return mYearString;
	}
	
	public static Application getInstance()
	{
		return mApplicationInstance;
	}
	
	public String getName()
	{
		return mApplicationName;
	}
	
	public Version getVersion()
	{
		return mApplicationVersion;
	}
	
	public Platform getPlatform()
	{
		return mPlatform;
	}
	
	public void setMainWindow(Window pMainWindow)
	{
		mMainWindow = pMainWindow;
	}
	
	public Window getMainWindow()
	{
		return mMainWindow;
	}
	
	public ActionListener getAboutHandler()
	{
		return mAboutHandler;
	}
	
	public void setAboutHandler(ActionListener aboutHandler)
	{
		mAboutHandler = aboutHandler;
	}

	public ActionListener getPreferencesHandler()
	{
		return mPreferencesHandler;
	}
	
	public void setPreferencesHandler(ActionListener preferencesHandler)
	{
		mPreferencesHandler = preferencesHandler;
	}
	
	public ActionListener getQuitHandler()
	{
		return mQuitHandler;
	}
	
	public void setQuitHandler(ActionListener quitHandler)
	{
		mQuitHandler = quitHandler;
	}
	
	public void exec() 
	{		
		if (Resource.getApplicationHome() == null) 
		{
			// Exits with status -1 before touching any window when the application home cannot be
			// resolved.
			System.err.println("Error: Environment not set.");
			System.exit(-1);
		}
		
		if (mMainWindow != null)
		{
			// The window stays hidden while it opens and its menus are added, so it first appears
			// with the complete menu bar.
			mMainWindow.setVisible(false);
			mMainWindow.open();
			
			if(mPlatform == Platform.MAC)
			{
				prepareMacApplicationMenuBar();
			}
			else
			{
				prepareApplicationMenuBar();
			}		
			
			mMainWindow.setVisible(true);
		}
	}
	
	private void prepareApplicationMenuBar()
	{
		JMenuItem vAboutItem = new JMenuItem("Über " + mApplicationName, AppUtil.getIcon("info"));
		
		if (mAboutHandler == null) 
		{
			// With no custom About handler, a default dialog is created for the main window on
			// each exec call.
			mAboutDialog = new AboutDialog(mMainWindow);
			vAboutItem.addActionListener(e -> mAboutDialog.open());
		}
		else
		{
			vAboutItem.addActionListener(mAboutHandler);
		}
		
		JMenuItem vConfigItem = new JMenuItem("Einstellungen", AppUtil.getIcon("settings"));
		vConfigItem.addActionListener(mPreferencesHandler);
		
		// The Quit item is always added, with the menu-shortcut+Q accelerator, whether or not a
		// quit handler is set.
		JMenuItem vExitItem = new JMenuItem("Beenden", AppUtil.getIcon("exit"));
		vExitItem.addActionListener(mQuitHandler);
		vExitItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_Q));
		
		JMenu vApplicationMenu = new JMenu(mApplicationName);
		// The mnemonic is the name's first character, so the name must not be empty.
		vApplicationMenu.setMnemonic(mApplicationName.charAt(0));
		// The icon is looked up by the lower-cased name, e.g. "Toolbox" looks for
		// icons/16x16/toolbox.png; when no such icon exists, the menu has no icon.
		vApplicationMenu.setIcon(AppUtil.getIcon(mApplicationName.toLowerCase()));
		  
		vApplicationMenu.add(vAboutItem);
		
		if (mPreferencesHandler != null) 
		{
			vApplicationMenu.add(vConfigItem);
		}
		
		vApplicationMenu.addSeparator();
		vApplicationMenu.add(vExitItem);
	
		JMenuBar vApplicationMenuBar = mMainWindow.getMenuBar();
	
		// An existing menu bar is reused so the window's own menus are kept.
		if (vApplicationMenuBar == null) 
		{
			vApplicationMenuBar = new JMenuBar();
			// The window is already open, so the new bar goes straight to its root pane.
			mMainWindow.getRootPane().setJMenuBar(vApplicationMenuBar);
		}
	
		// Index 0 puts the application menu first, ahead of the window's own menus.
		vApplicationMenuBar.add(vApplicationMenu, 0);
	}
	
	private void prepareMacApplicationMenuBar()
	{
		// On macOS, About, Preferences and Quit come from the system application menu, so the
		// handlers are given to Desktop instead of a Swing menu.
		Desktop desktop = Desktop.getDesktop();
		
		if (mAboutHandler == null) 
		{
			mAboutDialog = new AboutDialog(mMainWindow);
			desktop.setAboutHandler(e -> mAboutDialog.open());
		} 
		else
		{
			// The Desktop event is turned into an ActionEvent with command "about", so one
			// ActionListener serves both the Swing menu and the macOS menu.
			desktop.setAboutHandler(e -> mAboutHandler.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "about")));
		}
	
		if (mPreferencesHandler != null)
		{
			// The preferences handler receives command "pref", and the quit handler below receives
			// "quit".
			desktop.setPreferencesHandler(e -> mPreferencesHandler.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "pref")));
		} 
	
		if (mQuitHandler != null)
		{	
			desktop.setQuitHandler((e, response) ->  mQuitHandler.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "quit")));
		}
	}
}
