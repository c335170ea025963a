/*
 * Static helpers for the application framework. Resource lookups are delegated to Resource, icons
 * load from an icons/<size>/<name>.png layout, and menu keystrokes are built here. Application
 * uses getResource, getIcon and getAccelerator for its theme and menus.
 */
package renbetix.appfwk;

import at.renbetix.tools.lib.util.Resource;

import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * @see Resource
 */
public class AppUtil {
	protected AppUtil() {
	}

	/**
	 * Returns pNVL only when pValue is null; an empty string is returned unchanged.
	 */
	protected static String nvl(String pValue, String pNVL) {
		return pValue != null ? pValue : pNVL;
	}

	protected static Properties mLanguagePack = null;

	@Deprecated
	public static File getCOAppHome() {
		return Resource.getApplicationHome();
	}

	@Deprecated
	public static File getUserHome() {
		return Resource.getUserHome();
	}

	@Deprecated
	public static URL getResource(String pFilename) {
		return Resource.getAsUrl(pFilename);
	}

	@Deprecated
	public static File getResourceAsFile(String pFilename) {
		return Resource.getAsFile(pFilename);
	}

	public static final String ICON_SIZE_16x16 = "16x16";
	public static final String ICON_SIZE_32x32 = "32x32";
	public static final String ICON_SIZE_64x64 = "64x64";

	public static ImageIcon getIcon(String pReferenceName) {
		return getIcon(pReferenceName, ICON_SIZE_16x16); // default 16x16
	}

	/**
	 * For ("info", "32x32") the path is icons/32x32/info.png. Any exception is printed to stderr
	 * and null is returned, so the caller gets no icon instead of an error.
	 */
	public static ImageIcon getIcon(String pReferenceName, String pIconSize) {
		try {
			return new ImageIcon(Resource.getAsUrl("icons/" + pIconSize + "/" + pReferenceName + ".png"));
		} catch (Exception ex) {
			System.err.println("Error: Image \"" + pReferenceName + "\" not found.");
			return null;
		}
	}

	@Deprecated
	public static String getText(String pText) {
		return pText;
	}

	/**
	 * Combines the key with the default toolkit's menu shortcut modifier.
	 */
	public static KeyStroke getAccelerator(int pVirtualKey) {
		return KeyStroke.getKeyStroke(pVirtualKey,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	public static KeyStroke getFunctionAccelerator(String pFunctionKey) {
		return KeyStroke.getKeyStroke(pFunctionKey);
	}
}
