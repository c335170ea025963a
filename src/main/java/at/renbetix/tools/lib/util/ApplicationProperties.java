/*
 * Reads version, build number, build timestamp and full version string from a named resource
 * bundle, looking the bundle up again on every call.
 */
package at.renbetix.tools.lib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class ApplicationProperties {

	public ApplicationProperties() {

	}

	public static float getVersion(String propertiesFile) {
		// A missing bundle or key throws MissingResourceException, and non-numeric parts throw
		// NumberFormatException.
		ResourceBundle resourceMsg = ResourceBundle.getBundle("" + propertiesFile);

		String projectMajorVersion = resourceMsg.getString("projectMajorVersion");
		String projectMinorVersion = resourceMsg.getString("projectMinorVersion");
		String projectIncrementalVersion = resourceMsg.getString("projectIncrementalVersion");
		// Minor and incremental take three digits each, so 1.10.0 comes after 1.9.0
		String projectFullVersion = projectMajorVersion + "." + String.format("%03d%03d", Integer.parseInt(projectMinorVersion), Integer.parseInt(projectIncrementalVersion));

		// For example, major 2, minor 5 and incremental 12 give "2.005012", parsed as the float
		// 2.005012.
		float version = Float.parseFloat(projectFullVersion);

		return version;
	}

	public static String getBuildNumber(String propertiesFile) {
		ResourceBundle resourceMsg = ResourceBundle.getBundle("" + propertiesFile);
		return resourceMsg.getString("projectBuildNumber");
	}

	public static Date getBuildDate(String propertiesFile) {
		ResourceBundle resourceMsg = ResourceBundle.getBundle("" + propertiesFile);
		// The stored value is read as milliseconds since the epoch and converted to a Date in the
		// default calendar.
		long timestamp = Long.parseLong(resourceMsg.getString("projectBuildTimestamp"));

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);

		return cal.getTime();
	}

	public static String getFullVersionString(String propertiesFile) {
		ResourceBundle resourceMsg = ResourceBundle.getBundle("" + propertiesFile);
		return resourceMsg.getString("projectVersion");
	}
}
