/*
 * Routes formatted text to replaceable stdout and stderr streams. It adds ANSI color and style
 * codes only when a shell is present and color support is on, and copies every write, with codes,
 * to an optional log stream. All out, err, label, info, warning and error overloads end in write,
 * which calls writeInternal once per target. The prompts in input read keys through
 * readKeyFromTerminal, which picks the redirected input stream, the native Windows console or a
 * short-lived JLine terminal in raw mode. The environment flags are fixed at construction, except
 * color support, which the enable and disable methods change later.
 */
package at.renbetix.toolchain.lib.util;

import at.renbetix.toolchain.lib.util.Console.Color;
import at.renbetix.toolchain.lib.util.Console.Confirm;
import at.renbetix.toolchain.lib.util.Console.InputType;
import at.renbetix.toolchain.lib.util.Console.Option;
import at.renbetix.toolchain.lib.util.Console.Password;
import at.renbetix.toolchain.lib.util.Console.Pause;
import at.renbetix.toolchain.lib.util.Console.Progress;
import at.renbetix.toolchain.lib.util.Console.Style;
import at.renbetix.toolchain.lib.util.Console.Text;
import at.renbetix.toolchain.lib.util.cli.CliApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

public class ConsoleStream {
    /**
     * The process streams as they were when this instance was built; a later System.setOut does
     * not change these defaults.
     */
    private final PrintStream SYSTEM_STDOUT = System.out;
    private final PrintStream SYSTEM_STDERR = System.err;
    private PrintStream _stdout = SYSTEM_STDOUT;
    private PrintStream _stderr = SYSTEM_STDERR;
    /**
     * Replaced by setIn; readKeyFromTerminal compares it with System.in to tell whether input was
     * redirected.
     */
    private InputStream _stdin = System.in;

    /**
     * Set when MSYSTEM is in the environment; it also makes _hasConsole true and keeps Pager off
     * its syntax-file path.
     */
    final boolean _isMsys;
    final boolean _hasShell;
    final boolean _hasConsole;
    /**
     * Starts as _hasShell && _hasConsole; write still requires a shell on top of this flag, while
     * colorize checks only this flag.
     */
    boolean _hasAnsiColorSupport;
    /**
     * True only when SHELL is unset, the platform is Windows and the native console was built; it
     * then selects _WindowsConsole for key reads and height.
     */
    boolean _isWindows;
    /**
     * Receives a timestamped copy of the stack traces that error(Throwable) prints; null until
     * setStacktraceOutputStream is called.
     */
    private PrintStream _stackOutputStream;
    /**
     * Null until logToFile or logToStream; it then gets every written text with ANSI codes, plus
     * the stack traces from error(Throwable).
     */
    PrintStream _logfs;
    private _WindowsConsole _wincon;

    public ConsoleStream() {
        /* java.util.logging messes our output up */
        Logger.getLogger("").setLevel(Level.SEVERE);

        _isMsys = System.getenv("MSYSTEM") != null;
        _hasShell = System.getenv("SHELL") != null;
        // PAUSE, TEXT, PASSWORD, readKeyFromTerminal and Pager all branch on this flag.
        _hasConsole = System.console() != null || _isMsys;
        _hasAnsiColorSupport = _hasShell && _hasConsole;
        /* On windows without a shell, eg. cmd or explorer, we run our own console.
         * If it cannot be set up we fall back to the plain streams. */
        _isWindows = !_hasShell && CliApplication.getPlatform() == CliApplication.Platform.WINDOWS;
        if(_isWindows) {
            // Catching Throwable rather than Exception also covers link errors raised while the
            // native libraries load.
            try { _wincon = new _WindowsConsole(); } catch(Throwable t) { _isWindows = false; }
        }
    }

    public void setOut(PrintStream out) { _stdout = out; }
    public PrintStream getOut() { return _stdout; }
    public void setErr(PrintStream err) { _stderr = err; }
    public PrintStream getErr() { return _stderr; }
    public void setIn(InputStream in) { _stdin = in; }

    /**
     * Every out overload funnels into the four-argument form; a null color or style adds no code
     * for it.
     */
    public void out(String text, Object... args)                        { out(null, null, text, args); }
    public void   out(Color color, String text, Object... args)         { out(color, null, text, args); }
    public void   out(Style style, String text, Object... args)         { out(null, style, text, args); }
    public void   out(Color color, Style style, String text, Object ... args) {
        write(_stdout, color, style, text, args);
    }

    public void outln()                                                 { out("\n"); }
    /**
     * The newline joins the format string; with no args formatString skips String.format, so
     * outln("100%") prints the text unchanged.
     */
    public void   outln(String text, Object... args)                    { out(text + "\n", args); }
    public void   outln(Color color, String text, Object... args)       { out(color, text + "\n", args); }
    public void   outln(Style style, String text, Object... args)       { out(style, text + "\n", args); }
    public void   outln(Color color, Style style, String text, Object ... args) {
        out(color, style, text + "\n", args);
    }

    /**
     * Mirrors the out overloads but writes to _stderr.
     */
    public void err(String text, Object... args)                        { err(null, null, text, args); }
    public void   err(Color color, String text, Object... args)         { err(color, null, text, args); }
    public void   err(Style style, String text, Object... args)         { err(null, style, text, args); }
    public void   err(Color color, Style style, String text, Object ... args) {
        write(_stderr, color, style, text, args);
    }

    public void errln()                                                 { err("\n"); }
    public void   errln(String text, Object... args)                    { err(text + "\n", args); }
    public void   errln(Color color, String text, Object... args)       { err(color, text + "\n", args); }
    public void   errln(Style style, String text, Object... args)       { err(style, text + "\n", args); }
    public void   errln(Color color, Style style, String text, Object ... args) {
        err(color, style, text + "\n", args);
    }

    public void label(Color labelColor, Style labelStyle, String label, String message, Object ... args) {
        // The message is formatted here and passed as the only argument to "] %1s\n", so a '%'
        // left in the formatted message is not read a second time.
        out("[");
        out(labelColor, labelStyle, label);
        out("] %1s\n", formatString(message, args));
    }

    public void info(String message, Object ... args) {
        label(Color.BLUE, Style.BOLD, "INFO", message, args);
    }

    /**
     * Same three-part layout as label, but on stderr with a fixed bold yellow WARNING tag.
     */
    public void warning(String message, Object ... args) {
        err("[");
        err(Color.YELLOW, Style.BOLD, "WARNING");
        err("] %1s\n", formatString(message, args));
    }

    /**
     * Recurses down getCause to the innermost cause and warns with its message; if that message is
     * null, nothing is printed.
     */
    public void warning(Throwable ex) {
        Throwable cause = ex.getCause();
        if (cause != null)
            warning(cause);
        else {
            String message = ex.getMessage();
            if (message != null)
                warning(message);
        }
    }

    public void error(String message, Object ... args) {
        err("[");
        err(Color.RED, Style.BOLD, "ERROR");
        err("] %1s\n", formatString(message, args));
    }

    /**
     * Reports the innermost cause's message like warning(Throwable). Only when that message is
     * null does it print toString and the stack trace to stderr, to the stacktrace stream under a
     * timestamp and rule line, and to the log stream.
     */
    public void error(Throwable ex) {
        Throwable cause = ex.getCause();
        if (cause != null)
            error(cause);
        else {
            String message = ex.getMessage();
            if (message != null)
                error(message);
            else {
                error(ex.toString());

                ex.printStackTrace(_stderr);
                if (_stackOutputStream != null) {
                    _stackOutputStream.println(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
                    _stackOutputStream.println("--------------------------------------------------------------------------------");
                    ex.printStackTrace(_stackOutputStream);
                }

                if (_logfs != null) {
                    ex.printStackTrace(_logfs);
                }
            }
        }
    }

    /**
     * Null text writes nothing. The terminal gets codes only with a shell and color support, but
     * the log copy always carries them, so a log file contains escape sequences.
     */
    void write(PrintStream stream, Color color, Style style, String text, Object[] args) {
        if (text == null) {
            return;
        }

        writeInternal(hasShell() && _hasAnsiColorSupport, stream, color, style, text, args);
        if (_logfs != null) {
            writeInternal(true, _logfs, color, style, text, args);
        }
    }

    /**
     * Synchronized so that one call's reset, color, style, text and closing reset are not
     * interleaved with another thread's on this instance; with both set, the order is reset,
     * color, style, text, reset.
     */
    synchronized void writeInternal(boolean useAnsiCodes, PrintStream stream, Color color, Style style, String text, Object[] args) {
        if(useAnsiCodes) {
            /* Reset any code still in effect before applying the new ones. */
            stream.print("\033[0m");
            if (color != null) {
                stream.print("\033[");
                stream.print(color.code());
                stream.print("m");
            }
            if (style != null) {
                stream.print("\033[");
                stream.print(style.code());
                stream.print("m");
            }
        }
        stream.print(formatString(text, args));

        if(useAnsiCodes) {
            // The closing reset keeps the color from leaking into later text printed without
            // codes.
            stream.print("\033[0m");
        }
    }

    /**
     * Synchronizing on the instance keeps prompts from overlapping. The cast to T is unchecked, so
     * a T that does not match inputType (Pause, Confirm, Text or Password) fails at the caller's
     * assignment.
     */
    public synchronized <T extends Option> T input(InputType inputType, String message, Object ... args) {
        Option option;
        switch(inputType) {
            case PAUSE:
                // Without a console the message is not shown, and the pause returns at once with
                // key 0.
                if(_hasConsole) {
                    out(message, args);
                    option = Pause.CONTINUE((char)readKeyFromTerminal());
                } else {
                    option = Pause.CONTINUE((char)0);
                }
                break;
            case CONFIRM:
                // Repeats the prompt until the key maps to a Confirm option. Enter alone counts as
                // 'Y' (read as '\r' from a terminal in raw mode, else as '\n'), the end of the input
                // as 'N'.
                for(;;) {
                    // The prompt is indented 9 columns while a Progress is current, and not at all
                    // otherwise; the message lines go through the static Console.outln, the [Y|n]
                    // prompt through this instance.
                    int indent = Progress.current() == null ? 0 : 9;
                    Stream.of(formatString(message, args).split("\n")).forEach(str -> Console.outln(StringUtil.indent(indent, "%s", str)));
                    out(Style.BOLD, StringUtil.indent(indent, "[Y|n]: "));
                    char c = (char)readKeyFromTerminal();
                    if (c=='\n' || c=='\r') c = 'Y';
                    // End of input read as -1 arrives here as (char)-1, which is 0xFFFF, so it is
                    // compared after the same cast.
                    if (c == (char) -1) c = 'N';
                    option = Confirm.getByKey(c);
                    out("\n");
                    if (option != null) {
                        break;
                    }
                }
                break;
            case TEXT: {
                out(message, args);
                // With no console and no bytes already available, the read is skipped so it cannot
                // block, and the Text holds the fixed string "no console".
                if(!_hasConsole && !hasInput())  {
                    option = new Text("no console");
                } else {
                    // Read byte by byte, so nothing behind the line is taken from the stream and lost
                    // for the next prompt.
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    try {
                        int b;
                        // Input bytes "abc\r\n" leave "abc\r" in the buffer, and removeEnd turns
                        // it into "abc"; toString decodes with the platform charset.
                        while ((b = _stdin.read()) != -1 && b != '\n') {
                            line.write(b);
                        }
                        // At end of stream without text the Text holds null.
                        option = new Text(b == -1 && line.size() == 0 ? null : StringUtils.removeEnd(line.toString(), "\r"));
                    } catch (IOException ex) {
                        // I/O failures surface unchecked, wrapped in IllegalStateException.
                        throw new IllegalStateException(ex);
                    }
                }
                break;
            }
            case PASSWORD: {
                out(message, args);
                List<Character> keys = new ArrayList<>();
                char c = (char) 0;
                // Reads until newline, carriage return or the end of the input. Without a console or
                // pending input the password is empty.
                if (_hasConsole || hasInput()) {
                    // Each read is cast to char, so -1 becomes 0xFFFF and ends the loop; the
                    // terminating key itself is not stored.
                    while ((c = (char) readKeyFromTerminal()) != '\n' && c != '\r' && c != (char) -1) {
                        keys.add(c);
                    }
                }
                // An empty list gives an empty char array, never null.
                option = new Password(ArrayUtils.toPrimitive(keys.toArray(new Character[0])));
                break;
            }
            default:
                throw new AssertionError(inputType.name());
        }

        return (T)option;
    }

    /**
     * Windows without a shell asks the native console. Everywhere else a JLine terminal is built
     * for each call and closed again.
     */
    public int getHeight() throws IOException {
        // _wincon is set whenever _isWindows stayed true after construction, so this branch does
        // not see null.
        if(_isWindows) {
            return _wincon.getConsoleHeight();
        } else {
            try (Terminal term = TerminalBuilder.terminal()) {
                return term.getHeight();
            }
        }
    }

    public boolean hasShell() {
        return _hasShell;
    }

    /**
     * Affects colorize directly; write still adds codes only when hasShell is true.
     */
    public void enableAnsiColorSupport() {
        _hasAnsiColorSupport = true;
    }

    public void disableAnsiColorSupport() {
        _hasAnsiColorSupport = false;
    }

    public void setStacktraceOutputStream(PrintStream stream) {
        _stackOutputStream = stream;
    }

    public PrintStream getStacktraceOutputStream() { return _stackOutputStream; }

    /**
     * Opens the file in append mode, so earlier log content is kept; the new stream replaces any
     * previous log stream.
     */
    public void logToFile(File logFile) throws FileNotFoundException {
        logToStream(new FileOutputStream(logFile, true));
    }

    public void logToStream(OutputStream os) {
        _logfs = new PrintStream(os);
    }

    /**
     * Formatting is skipped when there are no arguments, so literal '%' text passes through. With
     * arguments, an unknown conversion returns the text unformatted, e.g. formatString("%q", 1)
     * gives "%q"; other IllegalFormatException subtypes still propagate.
     */
    public String formatString(String str, Object ... args) {
        if(args == null || args.length == 0) {
            return str;
        } else {
            try {
                return String.format(str, args);
            } catch (UnknownFormatConversionException ex) {
                return str;
            }
        }
    }

    public String colorize(Color color, String str, Object ... args){
        return colorize(color, null, str, args);
    }

    public String colorize(Style style, String str, Object ... args){
        return colorize(null, style, str, args);
    }

    /**
     * Returns the codes embedded in the string for the caller to print; unlike write, it ignores
     * hasShell.
     */
    public String colorize(Color color, Style style, String str, Object ... args) {
        if(!_hasAnsiColorSupport) {
            return formatString(str, args);
        } else {
            return escape(Style.RESET.code()) + (color==null?"":escape(color.code())) + (style==null?"":escape(style.code())) + formatString(str, args) + escape(Style.RESET.code());
        }
    }

    private String escape(int code) {
        return "\033["+code+"m";
    }

    private int readKeyFromTerminal() {
        try {
            if (_stdin != System.in || !_hasConsole) {
                // Input redirected with setIn or piped: keys come from that stream, not from the
                // terminal, so they follow what earlier prompts read from it.
                return _stdin.read();
            } else if (_isWindows) {
                // Passing true makes the native read wait for a key rather than return -2.
                return _wincon.read(true);
            } else {
                /* Open the terminal for each key and close it afterwards,
                 * so raw mode does not outlive the read. */
                try (Terminal term = TerminalBuilder.terminal()) {
                    term.enterRawMode();
                    return term.reader().read();
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean hasInput() {
        try {
            // Counts only bytes already pending, and treats an I/O error as no input; callers use
            // it to avoid blocking reads when there is no console.
            return _stdin.available() > 0;
        } catch (IOException ex) { return false; }
    }
}
