/*
 * Static helpers for the Swing UI: they load PNG icons by name and size from the resource tree and
 * build key strokes for menu accelerators. A null-fallback helper and a shared language-pack slot
 * serve subclasses.
 */
package at.renbetix.toolchain.lib.applicationfwk;

import at.renbetix.toolchain.lib.util.Resource;

import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class AppUtil
{
	protected AppUtil() {}

	protected static String nvl(String pValue, String pNVL)
	{
		return (pValue != null) ? pValue : pNVL;
	}

	protected static Properties mLanguagePack = null;

	public static ImageIcon getIcon(String pReferenceName)
	{
		return getIcon(pReferenceName, ICON_SIZE_16x16);
	}
	
	public static final String ICON_SIZE_16x16 = "16x16";
	public static final String ICON_SIZE_32x32 = "32x32";
	public static final String ICON_SIZE_64x64 = "64x64";

	public static ImageIcon getIcon(String pReferenceName, String pIconSize)
	{
		try
		{
			// The path is built from size and name, so getIcon("info") resolves
			// "icons/16x16/info.png".
			return new ImageIcon(Resource.getAsUrl("icons/" + pIconSize + "/" + pReferenceName + ".png"));
		}
		catch (Exception ex)
		{
			System.err.println("Error: Image \"" + pReferenceName + "\" not found.");
			// Failure yields null rather than an exception, so callers get a menu item or label
			// without an icon.
			return null;
		}
	}

	public static KeyStroke getAccelerator(int pVirtualKey)
	{
		// The menu shortcut mask is Ctrl on Windows and Linux and Command on macOS, so one key
		// code gives the platform's usual shortcut.
		return KeyStroke.getKeyStroke(pVirtualKey, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	public static KeyStroke getFunctionAccelerator(String pFunctionKey)
	{
		// The text is parsed by KeyStroke, e.g. "F5"; unparsable text gives null.
		return KeyStroke.getKeyStroke(pFunctionKey);
	}
}
