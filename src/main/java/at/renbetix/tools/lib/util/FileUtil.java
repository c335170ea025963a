package at.renbetix.tools.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods for dealing with file.
 */
public final class FileUtil
{
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * Can find files recursively.
     */
    public static class Finder extends SimpleFileVisitor<Path>
    {
        private final PathMatcher _matcher;
        private final PathMatcher _ignorer;
        private final List<File> _files;
        private int _numMatched;
        private int _numIgnored;

        Finder(final String pattern, final String ignore)
        {
            _matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
            _ignorer = FileSystems.getDefault().getPathMatcher("glob:" + ignore);
            _files = new ArrayList<>();
            _numMatched = 0;
            _numIgnored = 0;
        }

        void find(Path file)
        {
            if (_matcher.matches(file))
            {
                if (_ignorer.matches(file))
                {
                    _numIgnored++;
                }
                else
                {
                    _files.add(file.toFile());
                    _numMatched++;
                }
            }
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs
        )
        {
            find(file);
            return FileVisitResult.CONTINUE;
        }

        public int getNumMatched()
        {
            return _numMatched;
        }

        public int getNumIgnored()
        {
            return _numIgnored;
        }

        public List<File> getMatchedFiles()
        {
            return _files;
        }
    }

    /**
     * Reads given file as byte array.
     *
     * @param file the file to read
     * @return byte array holding file content
     *
     * @throws FileNotFoundException in case file is not available
     * @throws IOException error on reading file
     */
    public static byte[] read(final File file)
        throws FileNotFoundException, IOException
    {

        //allocate a byte array for the file content
        try (FileInputStream fis = new FileInputStream(file))
        {
            final byte[] buffer = new byte[(int) file.length()];

            //read real file content into the byte array buffer, over as many reads as it takes
            fis.readNBytes(buffer, 0, buffer.length);
            return buffer;
        }
    }

    /**
     * Reads given file with given Charset and creates a String.
     *
     * @param file the file to read
     * @param charset the character set to use
     * @return the concatenated lines of the file
     *
     * @throws FileNotFoundException in case file is not available
     */
    public static String read(final File file, Charset charset)
        throws FileNotFoundException
    {
        return StringUtil.concat(readByLine(file,charset));
    }

    /**
     * Reads given file and creates a String list - one String for every line.
     *
     * @param file the file to read
     * @return String array with one entry per line
     *
     * @throws FileNotFoundException in case file is not available
     */
    public static String[] readByLine(final File file)
        throws FileNotFoundException
    {
        return readByLine (file,DEFAULT_CHARSET);
    }

    /**
     * Reads given file with given Charset and creates a String list
     * - one String for every line.
     *
     * @param file the file to read
     * @param charset the character set to use
     * @return String array with one entry per line
     *
     * @throws FileNotFoundException in case file is not available
     */
    public static String[] readByLine(final File file, Charset charset)
        throws FileNotFoundException
    {
        return readByLine (file,false,charset);
    }


    /**
     * Reads given file and creates a String list - one String for every line.
     *
     * @param file the file to read
     * @param ignoreEmptyLines empty lines will be ignored if true
     * @return String array with one entry per line
     *
     * @throws FileNotFoundException in case file is not available
     */
    public static String[] readByLine(final File file, boolean ignoreEmptyLines)
        throws FileNotFoundException
    {
        return readByLine (file,ignoreEmptyLines, DEFAULT_CHARSET);
    }

    /**
     * Reads given file with given Charset and creates a String list - one String for every
     * line, empty lines can be ignored
     *
     * @param file the file to read
     * @param ignoreEmptyLines empty lines will be ignored if true
     * @param charset the character set to use
     * @return String array with one entry per line
     *
     * @throws FileNotFoundException in case file is not available
     */
    public static String[] readByLine(final File file, boolean ignoreEmptyLines, Charset charset)
        throws FileNotFoundException
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),charset)))
        {
            return reader.lines()
                         .filter( line-> !ignoreEmptyLines || !line.trim().isEmpty())
                         .toArray(String[]::new);
        }
        catch (FileNotFoundException ex)
        {
            throw ex;
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Finds files below given start directory matching given glob pattern.
     *
     * @param start the start path
     * @param pattern matching pattern,
     * @return finder holding the matched files
     * @throws IOException
     */
    public static Finder find(final File start, final String pattern)
        throws IOException
    {
        return find(start, pattern, null);
    }

    /**
     * Finds files below given start directory matching given glob pattern,
     * skipping files matching the ignore pattern.
     *
     * @param start the start path
     * @param pattern matching pattern,
     * @param ignore pattern of files to ignore
     * @return finder holding the matched files
     * @throws IOException
     */
    public static Finder find(final File start, final String pattern, final String ignore)
        throws IOException
    {
        final Finder finder = new Finder(pattern, ignore);
        Files.walkFileTree(start.toPath(), finder);
        return finder;
    }

    /**
     * Returns the filename without extension.
     *
     * @param file
     * @return the filename
     */
    public static String getNameWithoutExtension(final File file)
    {
        final int extensionIndex = file.getName().lastIndexOf(".");
        if (extensionIndex < 0)
        {
            return file.getName();
        }
        return file.getName().substring(0, extensionIndex);
    }

    /**
     * Writes given byte array to given file.
     *
     * @param file the file to write.
     * @param content the content to write
     * @throws IOException error while writing file
     */
    public static void write(final File file, final byte[] content)
        throws IOException
    {
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            fos.write(content);
        }
    }

    /**
     * Copys one file to another.
     *
     * @param src the file to copy
     * @param dest the destination
     * @throws IOException
     */
    public static void copy(final File src, final File dest)
        throws IOException
    {
        write(dest, read(src));
    }


    /**
     * Deletes a directory recursively.
     */
    public static void delete(final File dir)
    {
        if(dir.isDirectory())
        {
            final File[] files = dir.listFiles();
            if(files == null)
            {
                return;
            }
            for(final File file : files)
            {
                FileUtil.delete(file);
            }
        }
        dir.delete();
    }

    private FileUtil()
    {
    }
}
