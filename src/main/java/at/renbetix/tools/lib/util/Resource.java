package at.renbetix.tools.lib.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Helper methods for locating application resources and directories.
 */
public final class Resource
{
    private static final File USER_HOME = new File(System.getProperty("user.home"));
    private static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));
    private static File APP_HOME;
    private static final File USER_DIR;

    static
    {
        String appHome = System.getProperty("co.app.home");
        if (appHome != null)
        {
            APP_HOME = new File(appHome);
        }
        else
        {
            String pathStr = Resource.class.getClassLoader().getResource(Resource.class.getPackage().getName().split("\\.")[0]).getFile();
            if (!pathStr.contains(":/"))
            {
                pathStr = "file://" + pathStr;
            }
            File path = new File(URI.create(pathStr));
            APP_HOME = path.getParentFile().getParentFile();
        }
        USER_DIR = new File(System.getProperty("user.dir"));
    }

    private Resource()
    {
    }

    /**
     * Returns the application home, taken from the system property
     * <code>co.app.home</code> or derived from the location of the
     * running codesource.
     *
     * @return application home
     */
    public static File getApplicationHome()
    {
        return APP_HOME;
    }

    /**
     * Returns the user home.
     *
     * @return user home
     */
    public static File getUserHome()
    {
        return USER_HOME;
    }

    /**
     * Returns the temp directory as reported by <code>java.io.tmpdir</code>.
     *
     * @return temp directory
     */
    public static File getTmpDir()
    {
        return TMP_DIR;
    }

    /**
     * Returns the resource as URL or null if not found. The URL is determined by
     * checking available places in the following order:
     *
     * <ol>
     * <li>Resources in <code>APP_HOME/resources</code>. This allows to override
     * classpath resources.</li>
     * <li>The system ClassLoader.</li>
     * <li>The ClassLoader of this class.</li>
     * </ol>
     *
     * @param pFilename
     * @return resource as URL
     */
    public static URL getAsUrl(final String pFilename)
    {
        try
        {
            //try file resources first
            final File fileResource = getAsFile(pFilename);
            if (fileResource != null) //in case of found
            {
                return fileResource.toURI().toURL();
            }

            //second try system classloader
            URL resource = ClassLoader.getSystemResource(pFilename);
            if (resource != null)
            {
                return resource;
            }

            //final try with the classloader of this class
            return Resource.class.getClassLoader().getResource(pFilename);
        }
        catch (MalformedURLException ex)
        {
            System.err.println("Error while loading resource:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the resource as file or null if not found. The resource is
     * searched only in <code>APP_HOME/resources</code>.
     *
     * @param pFilename
     * @return resource as File
     */
    public static File getAsFile(final String pFilename)
    {
        final File vResource = new File(new File(getApplicationHome(), "/resources"), pFilename);
        if (vResource.exists())
        {
            return vResource;
        }
        return null;
    }

    /**
     * Returns the User's current working directory
     * 
     * @return current working directory
     */
    public static File getUserDir()
    {
       return USER_DIR;
    }
}
