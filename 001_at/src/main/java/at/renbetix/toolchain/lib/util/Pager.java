package at.renbetix.toolchain.lib.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jline.builtins.Less;
import org.jline.builtins.Options;
import org.jline.builtins.Source;
import org.jline.reader.ConfigurationPath;
import org.jline.terminal.TerminalBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows text in the jline less pager on a console; otherwise copies it straight to the output.
 */
public final class Pager
{
	private final static Logger LOGGER = LoggerFactory.getLogger(Pager.class);

	public enum Syntax
	{
		/**
		 * The rc file is loaded as a resource under "jless/".
		 */
		CO_INSTALL_LOG("CO Install Log", "coinstlog.nanorc");

		String _displayName;
		String _rcfile;

		Syntax(String name, String rcfile)
		{
			_displayName = name;
			_rcfile = rcfile;
		}

		public String displayName()
		{
			return _displayName;
		}

		public String rcfile()
		{
			return _rcfile;
		}
	}

	private final ConsoleStream _cs;
	private Syntax _syntax;

	Pager(ConsoleStream cs) throws IOException
	{
		_cs = cs;
	}

	public Syntax getSyntax()
	{
		return _syntax;
	}

	public void setSyntax(Syntax syntax)
	{
		_syntax = syntax;
	}

	public void open(String title, InputStream inputStream) throws IOException
	{
		// Weiterreichen wenn nicht an einer Konsole
		if (!_cs._hasConsole)
		{
			IOUtils.copy(inputStream, _cs.getOut());
			return;
		}

		List<Source> sources = new ArrayList<>();
		sources.add(new Source.InputStreamSource(inputStream, true, title));

		// Scratch config directory in the temp dir. It is deleted in finally, even when less
		// fails.
		File jlessDir = new File(Resource.getTmpDir(), "jless");
		try
		{
			Options opts = null;

			// Erzeuge Config
			jlessDir.mkdir();
			// Highlighting is used only when a syntax is set and the console is neither Windows
			// nor _isMys. Otherwise --ignorercfiles keeps less from reading any rc file.
			if (_syntax != null && !_cs._isWindows && !_cs._isMys)
			{
				copyResource("jless/" + _syntax._rcfile, new File(jlessDir, _syntax._rcfile).toPath());
				genjlessrc(jlessDir);
			}
			else
			{
				opts = Options.compile(Less.usage()).parse(new String[]
				{
					"--ignorercfiles"
				});
			}

			Path jlessPath = jlessDir.toPath();
			ConfigurationPath path = new ConfigurationPath(jlessPath, jlessPath);
			Less less = new Less(TerminalBuilder.terminal(), null, opts, path);
			less.run(sources);
		}
		catch (InterruptedException ex)
		{
			// The interrupt flag is restored before wrapping, so callers still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IOException(ex);
		}
		finally
		{
			// jlessDir ist ein perfekter Kandidat für ein visuelles TWR
			FileUtil.delete(jlessDir);
		}
	}

	public void open(String title, String input) throws IOException
	{
		// Encodes with the platform default charset.
		open(title, new ByteArrayInputStream(input.getBytes()));
	}

	private void copyResource(String resource, Path dest)
	{
		try
		{
			URL url = Resource.getAsUrl(resource);
			FileUtils.copyURLToFile(url, dest.toFile());
		}
		catch (Throwable t)
		{
			// A failed copy is only logged, and paging goes on without it.
			LOGGER.error(t.getMessage());
		}
	}

	private void genjlessrc(File dest) throws IOException
	{
		// dest.getParent() + "/jless/" rebuilds the path of dest itself, since dest is the jless
		// directory in the temp dir.
		FileUtil.write(new File(dest, "jlessrc"),
			("include " + dest.getParent() + "/jless/" + _syntax._rcfile).getBytes());
	}
}
