/*
 * Reads a properties file into a new Properties object through a FileReader, which uses the
 * platform default charset; the reader is closed even when loading fails.
 */
package at.renbetix.toolchain.lib.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public final class PropertyUtil
{
	private PropertyUtil()
	{

	}

	public static Properties load(File propertiesFile) throws FileNotFoundException, IOException
	{
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(propertiesFile))
		{
			properties.load(reader);
		}
		return properties;
	}
}
