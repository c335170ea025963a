package at.renbetix.tools.lib.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Provides convenience methods for working with Java properties.
 */
public final class PropertyUtil
{

    private PropertyUtil()
    {
    }

    /**
     * Loads given properties file and returns a Properties object.
     *
     * @param propertiesFile the properties file
     * @return Properties object
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Properties load(final File propertiesFile)
        throws FileNotFoundException, IOException
    {
        final Properties properties = new Properties();
        properties.load(new FileReader(propertiesFile));
        return properties;
    }
}
