/*
 * Reads the project version, build number and build timestamp from a resource bundle named by the
 * caller, loading the bundle again on every call. A missing bundle or key surfaces as the
 * unchecked exceptions that ResourceBundle throws.
 */
package at.renbetix.toolchain.lib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class ApplicationProperties {

	public static Version getVersion(String propertiesFile) {
		return Version.valueOf(getFullVersionString(propertiesFile));
	}

	public static String getBuildNumber(String propertiesFile) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle("" + propertiesFile);
		return resourceBundle.getString("projectBuildNumber");
	}

	public static Date getBuildDate(String propertiesFile) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle("" + propertiesFile);
		// The stored value is read as epoch milliseconds, so a non-numeric entry throws
		// NumberFormatException.
		long timestamp = Long.parseLong(resourceBundle.getString("projectBuildTimestamp"));

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal.getTime();
	}

	public static String getFullVersionString(String propertiesFile) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle("" + propertiesFile);
		return resourceBundle.getString("projectVersion");
	}

}
