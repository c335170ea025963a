/*
 * File helpers: whole-file reads and writes, line reads, recursive copy and delete, path joins,
 * and a glob or regex search. The search builds a Finder, lets Files.walkFileTree drive its
 * visitFile callback over every non-directory entry below a start directory, and hands back the
 * Finder itself so callers can read its counters and collected list afterwards.
 */
package at.renbetix.toolchain.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class FileUtil
{
	private final static Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	/**
	 * Collects matches during one tree walk; its list and counters only grow, so each search needs
	 * a new Finder.
	 */
	public static class Finder extends SimpleFileVisitor<Path>
	{
		private final PathMatcher _matcher;
		private final PathMatcher _ignorer;
		private final List<File> _files;
		private int _numMatched;
		private int _numIgnored;

		private final boolean _filesOnly;
		private final boolean _directoriesOnly;

		Finder(String pattern, String ignorePattern, boolean filesOnly, boolean directoriesOnly)
		{
			// getPathMatcher requires a syntax prefix such as "glob:" or "regex:" in the pattern,
			// otherwise it throws IllegalArgumentException.
			_matcher = FileSystems.getDefault().getPathMatcher(pattern);
			// A null ignore pattern falls back to a bare "glob:" pattern so that an ignore matcher
			// always exists.
			_ignorer = FileSystems.getDefault().getPathMatcher(StringUtils.defaultString(ignorePattern, "glob:"));
			_files = new ArrayList<>();
			_numMatched = 0;
			_numIgnored = 0;

			// Options
			_filesOnly = filesOnly;
			_directoriesOnly = directoriesOnly;
		}

		void find(Path path)
		{
			// Paths are matched as the walker supplies them, so whether a pattern must be absolute
			// or relative depends on the start path.
			if (_matcher.matches(path))
			{
				if (_ignorer.matches(path))
				{
					_numIgnored++;
				}
				else
				{
					File file = path.toFile();
					// With no mode flag every matched path is kept, and in files-only mode a
					// regular file is kept.
					if ((_filesOnly == false && _directoriesOnly == false) ||
						(_filesOnly == true && file.isFile()))
					{
						_files.add(file);
						_numMatched++;
					}
					else
					{
						// In any other case, such as directories-only mode, the parent directory
						// is recorded instead, and only once; files a/x.txt and a/y.txt add just
						// a.
						File dir = file.getParentFile();
						if (!_files.contains(dir))
						{
							_files.add(dir);
							_numMatched++;
						}
					}
				}
			}
		}

		/**
		 * Directories go through preVisitDirectory, which is not overridden, so only non-directory
		 * entries ever reach find.
		 */
		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
		{
			find(file);
			return FileVisitResult.CONTINUE;
		}

		public boolean matches()
		{
			return _numMatched > 0;
		}

		public int getNumMatched()
		{
			return _numMatched;
		}

		public int getNumIgnored()
		{
			return _numIgnored;
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public List<File> getMatchedFiles()
		{
			return _files;
		}
	}

	public static byte[] read(File file) throws FileNotFoundException, IOException
	{
		byte[] buffer;
		try (FileInputStream stream = new FileInputStream(file)
		) {
			buffer = new byte[(int)file.length()];
			// readNBytes stops at end of stream, so if the file shrinks before it is read the tail
			// of the buffer stays zero.
			stream.readNBytes(buffer, 0, buffer.length);
		}
		return buffer;
	}

	public static String read(File file, Charset charset) throws IOException
	{
		return new String(read(file), charset);
	}

	public static String[] readByLine(File file) throws IOException
	{
		return readByLine(file, DEFAULT_CHARSET);
	}

	public static String[] readByLine(File file, Charset charset) throws IOException
	{
		return readByLine(file, false, charset);
	}

	public static String[] readByLine(File file, boolean ignoreEmptyLines) throws IOException
	{
		return readByLine(file, ignoreEmptyLines, DEFAULT_CHARSET);
	}

	public static String[] readByLine(File file, boolean ignoreEmptyLines, Charset charset) throws IOException
	{
		InputStreamReader isr = new InputStreamReader(new FileInputStream(file), charset);
		try (BufferedReader reader = new BufferedReader(isr))
		{
			// The filter trims each line, so whitespace-only lines are dropped too; closing the
			// BufferedReader also closes the FileInputStream.
			return reader
				.lines()
				.filter(line -> !ignoreEmptyLines || !line.trim().isEmpty())
				.toArray(String[]::new);
		}
	}

	/**
	 * The public find overloads differ only in the mode flags they pass: none, files only, or
	 * directories only.
	 */
	public static Finder findAll(File start, String pattern) throws IOException
	{
		return find(start, pattern, null, false, false);
	}

	public static Finder findAll(File start, String pattern, String ignorePattern) throws IOException
	{
		return find(start, pattern, ignorePattern, false, false);
	}

	public static Finder findFiles(File start, String pattern) throws IOException
	{
		return find(start, pattern, null, true, false);
	}

	public static Finder findFiles(File start, String pattern, String ignorePattern) throws IOException
	{
		return find(start, pattern, ignorePattern, true, false);
	}

	public static Finder findDirectories(File start, String pattern) throws IOException
	{
		return find(start, pattern, null, false, true);
	}

	public static Finder findDirectories(File start, String pattern, String ignorePattern) throws IOException
	{
		return find(start, pattern, ignorePattern, false, true);
	}

	private static Finder find(File start, String pattern, String ignorePattern, boolean filesOnly, boolean directorieOnly) throws IOException
	{
		Finder finder = new Finder(pattern, ignorePattern, filesOnly, directorieOnly);
		Files.walkFileTree(start.toPath(), finder);
		return finder;
	}

	/**
	 * Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".profile" gives an empty string.
	 */
	public static String getNameWithoutExtension(File file)
	{
		int dot = file.getName().lastIndexOf(".");
		if (dot < 0)
			return file.getName();
		return file.getName().substring(0, dot);
	}

	public static void write(File file, byte[] content) throws IOException
	{
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			stream.write(content);
		}
	}

	/**
	 * Recurses into subdirectories; each file is read fully into memory before it is written.
	 */
	public static void copy(File src, File dest) throws IOException
	{
		if (src.isDirectory())
		{
			dest.mkdirs();
			File[] files = src.listFiles();
			// An unreadable directory leaves an empty dest directory and copies nothing below it.
			if (files == null)
				return;
			for (File f : files)
				copy(f, new File(dest, f.getName()));
		}
		else
		{
			write(dest, read(src));
		}
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory; failures are ignored.
	 */
	public static void delete(File dir)
	{
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			if (files == null)
				return;
			for (File f : files)
				delete(f);
		}
		dir.delete();
	}

	public static File concat(String... path)
	{
		if (path == null)
			return null;
		// concat("a", "b") gives a/b on Unix and a\b on Windows.
		return new File(Arrays.asList(path).stream().collect(Collectors.joining(File.separator)));
	}

	public static boolean contains(File dir, String filename)
	{
		if (!dir.exists())
			throw new IllegalArgumentException("does not exist: " + dir);
		if (!dir.isDirectory())
			throw new IllegalArgumentException("not a directory: " + dir);
		// String.equals makes the match exact and case-sensitive.
		return dir.listFiles((File path, String name) -> name.equals(filename)).length == 1;
	}

	private FileUtil()
	{

	}
}
