/*
 * Resolves the application home, user, temp and global directories once at class load, and finds
 * named resources first as files under the home's resources folder, then through class loaders.
 */
package at.renbetix.toolchain.lib.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class Resource
{
	private final static File USER_HOME = new File(System.getProperty("user.home"));

	// Temp directory
	private final static File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));

	/**
	 * Set once by the static block, from a system property or by inspecting where this class was
	 * loaded from.
	 */
	private static File APP_HOME;

	private final static File USER_DIR;
	/**
	 * Extra loaders tried in the order they were added.
	 */
	private final static List<ClassLoader> _classLoaders;
	private static File GLOBAL_APP_HOME;

	public static void addClassLoader(ClassLoader classLoader)
	{
		_classLoaders.add(classLoader);
	}

	private Resource()
	{

	}

	public static File getApplicationHome()
	{
		return APP_HOME;
	}

	public static File getUserHome()
	{
		return USER_HOME;
	}

	public static File getTmpDir()
	{
		return TMP_DIR;
	}

	/**
	 * Lookup order: file under resources, system class loader, registered loaders, then this
	 * class's own loader; null if all fail.
	 */
	public static URL getAsUrl(String pFilename)
	{
		try
		{
			File fileResource = getAsFile(pFilename);
			if (fileResource != null)
			{
				return fileResource.toURI().toURL();
			}
			URL resource = ClassLoader.getSystemResource(pFilename);

			if (resource == null)
			{
				for (ClassLoader loader : _classLoaders)
				{
					resource = loader.getResource(pFilename);
					if (resource != null)
					{
						return resource;
					}
				}
				return Resource.class.getClassLoader().getResource(pFilename);
			}
			return resource;
		}
		catch (MalformedURLException ex)
		{
			System.err.println("Error while loading resource:" + ex.getMessage());
			return null;
		}
	}

	public static File getAsFile(String pFilename)
	{
		// The capitalised folder is used whenever the lowercase one is missing, whether or not it
		// exists.
		File resourcesDir = new File(getApplicationHome(), "/resources");
		if (!resourcesDir.exists())
		{
			resourcesDir = new File(getApplicationHome(), "/Resources");
		}
		File vResource = new File(resourcesDir, pFilename);
		if (vResource.exists())
		{
			return vResource;
		}

		return null;
	}

	public static File getUserDir()
	{
		return USER_DIR;
	}

	public static File getGlobalApplicationHome()
	{
		return GLOBAL_APP_HOME;
	}

	static
	{
		String appHome = System.getProperty("co.app.home");
		if (appHome != null)
		{
			APP_HOME = new File(appHome);
		}
		else
		{
			// Detect APP_HOME
			String pathStr = Resource.class.getClassLoader().getResource(Resource.class.getPackage().getName().split("\\.")[0]).getFile();
			if (!pathStr.contains(":/"))
			{
				// A bare path gets a file scheme so that URI.create and new File(URI) accept it.
				pathStr = "file://" + pathStr;
			}
			File path = new File(URI.create(pathStr));
			File appFile = path.getParentFile().getParentFile();
			if (appFile.getName().equals("lib"))
			{
				APP_HOME = appFile.getParentFile();
			}
			else if (appFile.getName().equals("BOOT-INF"))
			{
				// In a BOOT-INF/classes layout, the jar's directory is two levels above BOOT-INF.
				APP_HOME = appFile.getParentFile().getParentFile();
			}
			else
			{
				APP_HOME = appFile;
			}

		}
		USER_DIR = new File(System.getProperty("user.dir"));

		_classLoaders = new ArrayList<ClassLoader>();

		// GLOBAL_APP_HOME abhaengig von OS ermitteln
		if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			GLOBAL_APP_HOME = new File("T:\\CAMPUSonline\\Applications");
		}
		else
		{
			GLOBAL_APP_HOME = new File("/T/RenbeTix/Applications");
		}
	}
}
