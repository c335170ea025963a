/*
 * Shows text in a JLine less pager, or copies it straight to the ConsoleStream's output when no
 * console was detected. When a syntax is set and the platform is neither native Windows nor MSYS,
 * the syntax's nanorc resource is copied into a jless directory under the temp dir and a jlessrc
 * that includes it is generated; otherwise less runs with --ignorercfiles. The directory is
 * deleted after every open, whether paging succeeds or throws.
 */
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
import org.jline.builtins.ConfigurationPath;
import org.jline.builtins.Less;
import org.jline.builtins.Options;
import org.jline.builtins.Source;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Pager {
    public static enum Syntax {
        /**
         * rcfile names a resource under jless/ that is copied next to the generated jlessrc.
         */
        CO_INSTALL_LOG("CO Install Log", "coinstlog.nanorc");

        String _displayName;
        String _rcfile;

        Syntax(String name, String rcfile) {
            _displayName = name;
            _rcfile = rcfile;
        }

        public String displayName() { return _displayName; }
        public String rcfile() { return _rcfile; }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Pager.class);
    private final ConsoleStream _cs;
    private Syntax _syntax;

    /**
     * Package-private; the ConsoleStream supplies the console, Windows and MSYS flags and the
     * fallback output stream.
     */
    Pager(ConsoleStream cs) throws IOException {
        _cs = cs;
    }

    public Syntax getSyntax() { return _syntax; }
    public void setSyntax(Syntax syntax) { _syntax = syntax; }

    public void open(String title, InputStream inputStream) throws IOException {
        if(!_cs._hasConsole) {
            // Without a console the raw bytes are copied unpaged and the title is not shown.
            IOUtils.copy(inputStream, _cs.getOut());
            return;
        }

        List<Source> sources = new ArrayList<>();
        sources.add(new Source.InputStreamSource(inputStream, true, title));

        File jlessDir = new File(Resource.getTmpDir(), "jless");
        try {
            Options opts = null;
            jlessDir.mkdir();
            if(_syntax != null && !_cs._isWindows && !_cs._isMsys) {
                copyResource("jless/" + _syntax._rcfile, new File(jlessDir, _syntax._rcfile).toPath());
                genjlessrc(jlessDir);
            } else {
                // On the syntax path opts stays null; on this path less is told to ignore rc
                // files.
                opts = Options.compile(Less.usage()).parse(new String[]{"--ignorercfiles"});
            }

            Path jlessPath = jlessDir.toPath();
            // Closed after paging, so its reader does not take the keys of a later pager.
            try (Terminal terminal = TerminalBuilder.terminal()) {
                Less less = new Less(terminal, null, opts, new ConfigurationPath(jlessPath, jlessPath));
                less.run(sources);
            }
        } catch(InterruptedException ex) {
            // Restores the thread's interrupt flag before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        } finally {
            FileUtil.delete(jlessDir);
        }
    }

    public void open(String title, String input) throws IOException {
        // The string's bytes use the platform default charset.
        open(title, new ByteArrayInputStream(input.getBytes()));
    }

    /**
     * Failures are only logged, so paging goes on without the syntax file.
     */
    private void copyResource(String resource, Path dest) {
        try {
            URL url = Resource.getAsUrl(resource);
            FileUtils.copyURLToFile(url, dest.toFile());
        } catch(Throwable t) {
            LOGGER.error(t.getMessage());
        }
    }

    private void genjlessrc(File dest) throws IOException {
        // The include path is built from the parent of dest plus "/jless/", which names dest
        // itself because open always passes a directory called jless.
        FileUtil.write(
            new File(dest, "jlessrc"),
            ("include " + dest.getParent() + "/jless/" + _syntax._rcfile).getBytes()
        );
    }
}
