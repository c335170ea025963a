package renbetix.macfwk;

import renbetix.appfwk.ui.Window;
import renbetix.appfwk.ui.event.EventHandler;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

/**
 * Hooks Window methods, named by string, into the macOS application menu items About, Preferences
 * and Quit.
 */
public final class MenubarCallbackInterface {

	private boolean _aboutMenuEnabled;
	private boolean _preferencesMenuEnabled;

	/** Enables or disables the about menu item. By default the about menu item is disabled */
	public void setEnabledAboutMenu(Boolean enable) {
		// The Boolean is unboxed, so null throws NullPointerException. The flag only gates later
		// register calls; a handler that is already set stays.
		_aboutMenuEnabled = enable;
	}

	/** @return true if the about menu item is enabled */
	public boolean isAboutMenuEnabled() {
		return _aboutMenuEnabled;
	}

	/** Enables or disables the preferences menu item. By default the preferences menu item is disabled */
	public void setEnabledPreferencesMenu(Boolean enable) {
		_preferencesMenuEnabled = enable;
	}

	/** @return true if the preferences menu item is enabled */
	public boolean isPreferencesMenuEnabled() {
		return _preferencesMenuEnabled;
	}

	/** Registers a callback method for the about menu.
	 * 
	 * Note: Nothing is registered unless the about menu has been enabled with setEnabledAboutMenu().
	 * 
	 * @param callbackOwner The window that is used to search the callback method
	 * @param callbackMethod The name of the method to invoke
	 */
	public void registerAboutMenuCallback(final Window callbackOwner, final String callbackMethod) {
		// Call setEnabledAboutMenu(true) first; enabling afterwards does not register anything.
		if (!_aboutMenuEnabled) {
			return;
		}

		// A null owner or method name registers nothing and leaves any earlier handler in place.
		if ((callbackOwner != null) && (callbackMethod != null)) {
			Application.getApplication().setAboutHandler(new AboutHandler() {
				@Override
				public void handleAbout(AppEvent.AboutEvent ae) {
					EventHandler.invokeMethod(callbackOwner, callbackMethod);				
				}
			});
		}
	}

	/** Registers a callback method for the preferences menu.
	 * 
	 * Note: Nothing is registered unless the preferences menu has been enabled with setEnabledPreferencesMenu().
	 * 
	 * @param callbackOwner The window that is used to search the callback method
	 * @param callbackMethod The name of the method to invoke
	 */
	public void registerPreferencesMenuCallback(final Window callbackOwner, final String callbackMethod) {
		// Call setEnabledPreferencesMenu(true) first; enabling afterwards does not register
		// anything.
		if (!_preferencesMenuEnabled) {
			return;
		}

		if ((callbackOwner != null) && (callbackMethod != null)) {
			Application.getApplication().setPreferencesHandler(new PreferencesHandler() {
				@Override
				public void handlePreferences(AppEvent.PreferencesEvent pe) {
					EventHandler.invokeMethod(callbackOwner, callbackMethod);				
				}
			});
		}
	}

	/** Registers a callback method for the quit menu.
	 * 
	 * @param callbackOwner The window that is used to search the callback method
	 * @param callbackMethod The name of the method to invoke
	 */
	public void registerQuitMenuCallback(final Window callbackOwner, final String callbackMethod) {
		// No enable flag gates the quit handler.
		if ((callbackOwner != null) && (callbackMethod != null)) {
			Application.getApplication().setQuitHandler(new QuitHandler() {
				@Override
				public void handleQuitRequestWith(AppEvent.QuitEvent qe, QuitResponse qr) {
					EventHandler.invokeMethod(callbackOwner, callbackMethod);				
				}
			});
		}
	}
}
