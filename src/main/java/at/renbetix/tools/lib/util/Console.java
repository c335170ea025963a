package at.renbetix.tools.lib.util;

import biz.source_code.utils.RawConsoleInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

public final class Console
{

    /**
     * Jederzeit das messagehandle verfügbar um Textfortschritt weiterzuschreiben.
     * Only one progresshandle may exist at a time.
     */
    public static class Progress
    {
        static int _cntNL = 0;
        static Progress _this;
        //position aktueller message in der outputzeile
        int _position;
        //hält aktuelle indeterminate position fest
        int _indeterminate_count;
        //flag für updatemessagethread
        volatile boolean _inProgress;
        // indeterminate progress. increments message text with several dots.
        final Thread _progressThread;

        Progress(int position)
        {
            _position = position;
            _indeterminate_count = 0;
            _progressThread = new Thread(() ->
            {
                try
                {
                    while (_inProgress)
                    {
                        update();
                        Thread.sleep(500);
                    }
                }
                catch (InterruptedException ex)
                {
                    Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
        }

        public static synchronized Progress start(String message, Object... args)
        {
            ++_cntNL;
            Console.out("", "", String.format(message, args));
            _this = new Progress(_cntNL - 1);
            _this._inProgress = true;
            _this._progressThread.start();
            return _this;
        }

        public static Progress current()
        {
            return _this;
        }

        public void print(String message, Object... args)
        {
            if (message.endsWith("\n"))
            {
                ++_cntNL;
            }
            Console.out("", "", String.format(message, args));
        }

        public void end()
        {
            _inProgress = false;
        }

        public void done()
        {
            write(Color.GREEN, "[ DONE ]\r");
            end();
        }

        public void ok()
        {
            write(Color.GREEN, "");
            end();
        }

        public void warn()
        {
            write(Color.YELLOW, "[ WARN ]\r");
            end();
        }

        public void failed()
        {
            write(Color.RED, "[FAILED]\r");
            end();
        }

        private void update()
        {
            write(Color.DEFAULT, "[ "
                    + StringUtils.rightPad(StringUtils.rightPad("", ++_indeterminate_count % 5, '.'), 4)
                    + " ]\r");
        }

        public void update(int percent)
        {
            write(Color.DEFAULT, "", percent, "%");
        }

        private void write(Color color, String message, Object... args)
        {
            int pos = _cntNL - _position;
            if (pos > 0)
            {
                message = String.format("", pos, message);
            }
            out(color, message, args);
        }
    }

    public static enum Style
    {
        RESET(0), BOLD(1), UNDERLINE(4);

        int code = -1;

        Style(int code)
        {
            this.code = code;
        }

        int getCode()
        {
            return code;
        }
    }

    public static enum Color
    {
        DEFAULT(0), BLACK(30), RED(31), GREEN(32), YELLOW(33), BLUE(34), MAGENTA(35), CYAN(36), WHITE(37);

        int code = -1;

        Color(int code)
        {
            this.code = code;
        }

        int getCode()
        {
            return code;
        }
    }

    /**
     * All options must implement this interface.
     */
    public static interface Option
    {

        char getKey();

        char[] getKeys();
    }

    /**
     * Default confirm options.
     */
    public static enum Confirm implements Option
    {

        YES('Y'), NO('N');
        char _key;

        Confirm(final char key)
        {
            _key = key;
        }

        @Override
        public char getKey()
        {
            return _key;
        }

        @Override
        public char[] getKeys()
        {
            return new char[]
            {
                _key
            };
        }

        public static Confirm getByKey(char key)
        {
            return Stream.of(values()).filter(confirm -> String.valueOf(confirm.getKey()).equalsIgnoreCase(String.valueOf(key))).findFirst().orElse(null);
        }
    }

    public static class Pause implements Option
    {

        public static Pause CONTINUE(char key)
        {
            return new Pause(key);
        }
        char _key;

        Pause(final char key)
        {
            _key = key;
        }

        @Override
        public char getKey()
        {
            return _key;
        }


        @Override
        public char[] getKeys()
        {
            return new char[]
            {
                _key
            };
        }
    }

    public static class Password implements Option
    {
        char[] _keys;

        Password(final char[] keys)
        {
            _keys = keys;
        }

        @Override
        public char getKey()
        {
            return _keys[0];
        }

        @Override
        public char[] getKeys()
        {
            return _keys;
        }
    }

    public enum InputType
    {

        CONFIRM, PAUSE, PASSWORD;
    }

    private static PrintStream _stdout = System.out;
    private static PrintStream _stderr = System.err;
    private static InputStream _stdin = System.in;
    private static final boolean HAS_SHELL = (System.getenv("SHELL") != null);
    private static boolean _hasAnsiColorSupport = HAS_SHELL;

    private static PrintStream _stackOutputStream;

    private Console()
    {
    }

    /**
     * Sets the PrintStream used for standard output.
     *
     * @param out stream
     */
    public static void setOut(final PrintStream out)
    {
        _stdout = out;
    }

    public static PrintStream getOut()
    {
        return _stdout;
    }

    /**
     * Sets the PrintStream used for error output.
     *
     * @param err stream
     */
    public static void setErr(final PrintStream err)
    {
        _stderr = err;
    }

    public static PrintStream getErr()
    {
        return _stderr;
    }

    /**
     * Sets the InputStream used for standard input.
     *
     * @param in stream
     */
    public static void setIn(final InputStream in)
    {
        _stdin = in;
    }

    /**
     * Writes without new line to output.
     *
     * In order to have a newline, use {@link Console#outln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param text
     * @param args
     */
    public static void out(final String text, final Object... args)
    {
        out(null, null, text, args);
    }

    /**
     * Writes without new line in given color to output.
     *
     * In order to have a newline, use {@link Console#outln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param color the color to set.
     * @param text
     * @param args
     */
    public static void out(final Color color, final String text, final Object... args)
    {
        out(color, null, text, args);
    }

    /**
     * Writes without new line in given style to output.
     *
     * In order to have a newline, use {@link Console#outln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param style the style to set.
     * @param text
     * @param args
     */
    public static void out(final Style style, final String text, final Object... args)
    {
        out(null, style, text, args);
    }

    /**
     * Writes without new line in given color and style to output.
     *
     * In order to have a newline, use {@link Console#outln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param color the color to set.
     * @param style the style to set
     * @param text
     * @param args
     */
    public static void out(final Color color, final Style style, final String text, final Object... args)
    {
        write(_stdout, color, style, text, args);
    }

    /**
     * Writes new line to output.
     */
    public static void outln()
    {
        out("\n");
    }

    /**
     * Writes newline to output.
     *
     * @param text
     * @param args
     */
    public static void outln(final String text, final Object... args)
    {
        out(text + '\n', args);
    }

    /**
     * Writes newline in given color to output.
     *
     * @param color the color to set.
     * @param text
     * @param args
     */
    public static void outln(final Color color, final String text, final Object... args)
    {
        out(color, text + '\n', args);
    }

    /**
     * Writes newline in given style to output.
     *
     * @param style the style to set.
     * @param text
     * @param args
     */
    public static void outln(final Style style, final String text, final Object... args)
    {
        out(style, text + '\n', args);
    }

    /**
     * Writes newline in given color and style to output.
     *
     * @param color the color to set.
     * @param style the style to set
     * @param text
     * @param args
     */
    public static void outln(final Color color, final Style style, final String text, final Object... args)
    {
        out(color, style, text + '\n', args);
    }

    /**
     * Writes without new line to error stream.
     *
     * In order to have a newline, use {@link Console#errln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param text
     * @param args
     */
    public static void err(final String text, final Object... args)
    {
        err(null, null, text, args);
    }

    /**
     * Writes without new line in given color to error stream.
     *
     * In order to have a newline, use {@link Console#errln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param color the color to set.
     * @param text
     * @param args
     */
    public static void err(final Color color, final String text, final Object... args)
    {
        err(color, null, text, args);
    }

    /**
     * Writes without new line in given style to error stream.
     *
     * In order to have a newline, use {@link Console#errln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param style the style to set.
     * @param text
     * @param args
     */
    public static void err(final Style style, final String text, final Object... args)
    {
        err(null, style, text, args);
    }

    /**
     * Writes without new line in given color and style to error stream.
     *
     * In order to have a newline, use {@link Console#errln(java.lang.String, java.lang.Object...)}.
     * Arguments are used in {@link Formatter} syntax.
     *
     * @param color the color to set.
     * @param style the style to set
     * @param text
     * @param args
     */
    public static void err(final Color color, final Style style, final String text, final Object... args)
    {
        write(_stderr, color, style, text, args);
    }

    /**
     * Writes newline to error stream.
     */
    public static void errln()
    {
        err("\n");
    }

    /**
     * Writes new line to error stream.
     *
     * @param text
     * @param args
     */
    public static void errln(final String text, final Object... args)
    {
        err(text + '\n', args);
    }

    /**
     * Writes new line in given color to error stream.
     *
     * @param color the color to set.
     * @param text
     * @param args
     */
    public static void errln(final Color color, final String text, final Object... args)
    {
        err(color, text + '\n', args);
    }

    /**
     * Writes new line in given style to error stream.
     *
     * @param style the style to set.
     * @param text
     * @param args
     */
    public static void errln(final Style style, final String text, final Object... args)
    {
        err(style, text + '\n', args);
    }

    /**
     * Writes new line in given color and style to error stream.
     *
     * @param color the color to set.
     * @param style the style to set
     * @param text
     * @param args
     */
    public static void errln(final Color color, final Style style, final String text, final Object... args)
    {
        err(color, style, text + '\n', args);
    }

    /**
     * Writes label followed by text without new line to output.
     *
     * @param labelColor color of the label
     * @param labelStyle style of the label
     * @param label the label
     * @param message
     * @param args
     */
    public static void label(final Color labelColor, final Style labelStyle, final String label, final String message, final Object... args)
    {
        out("[");
        out(labelColor, labelStyle, label);
        out("", String.format(message, args));
    }

    /**
     * Writes colored INFO label followed by text.
     *
     * @param message
     * @param args
     */
    public static void info(final String message, final Object... args)
    {
        label(Color.BLUE, Style.BOLD, "INFO", message, args);
    }

    /**
     * Writes colored WARNING label followed by text.
     *
     * @param message
     * @param args
     */
    public static void warning(final String message, final Object... args)
    {
        err("[");
        err(Color.YELLOW, Style.BOLD, "WARNING");
        err("", String.format(message, args));
    }

    /**
     * Writes colored ERROR label followed by text.
     *
     * @param message
     * @param args
     */
    public static void error(final String message, final Object... args)
    {
        err("[");
        err(Color.RED, Style.BOLD, "ERROR");
        err("", String.format(message, args));
    }

    /**
     * Writes colored ERROR label followed by exception message and stacktrace.
     *
     * @param ex
     */
    public static void error(final Throwable ex)
    {
        final String message = ex.getMessage();
        final Throwable cause = ex.getCause();

        if (message != null)
        {
            error("%s", message);
        }
        if (cause != null)
        {
            error(cause);
        }
        if (message == null && cause == null)
        {
            ex.printStackTrace(_stderr);
        }
        if (_stackOutputStream != null)
        {
            _stackOutputStream.println(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
            _stackOutputStream.println("--------------------------------------------------------------------------------");
            ex.printStackTrace(_stackOutputStream);
        }
    }

    /**
     * Prints debug message. Consider property <em>console.debug.enabled</em> to have
     * effect on output. Output is written to error stream.
     *
     * @param clazz the class to print
     * @param message
     * @param args
     */
    public static void debug(final Class<?> clazz, final String message, final Object... args)
    {
        if (Boolean.valueOf(System.getProperty("console.debug.enabled")))
        {
            err(Color.BLUE, "[DEBUG][%1s] %2s\n", clazz.getName(), String.format(message, args));
        }
    }

    /**
     * Writes to given stream honoring color and style.
     *
     * @param stream
     * @param color
     * @param style
     * @param text
     * @param args
     *
     * @see String#format(java.lang.String, java.lang.Object...)
     */
    private static void write(final PrintStream stream,
                              final Color color,
                              final Style style,
                              final String text,
                              final Object[] args)
    {
        if (text == null)
        {
            return;
        }

        //allow output to be synchronized
        synchronized (stream)
        {
            if (hasShell() && _hasAnsiColorSupport)
            {
                //set ansi formatting by writing ANSI Escape sequences
                stream.print("");
                if (color != null)
                {
                    stream.print("");
                    stream.print(color.getCode());
                    stream.print("");
                }
                if (style != null)
                {
                    stream.print("");
                    stream.print(style.getCode());
                    stream.print("");
                }
            }
            stream.print(String.format(text, args));
            if (hasShell() && _hasAnsiColorSupport)
            {
                stream.print("");
            }
        }
    }

    /**
     * Prompts for input of the given type and returns the chosen option.
     *
     * @param inputType
     * @param message Prompt message. May contain "%" from {@link String#format(java.lang.String, java.lang.Object...)}.
     * @param args
     * @return the chosen option.
     */
    public static synchronized <T extends Option> T input(final InputType inputType, final String message, final Object... args)
        throws IOException
    {

        //repeat until matching option given
        while (true)
        {
            switch (inputType)
            {
                case CONFIRM:
                    final int indent = Progress.current() == null ? 0 : 9;
                    Stream.of(String.format(message, args).split("\n")).forEach(str -> outln(StringUtil.indent(indent, str)));
                    out(Style.BOLD, StringUtil.indent(indent, ""));
                    int c = RawConsoleInput.read(true);
                    if (c == '\n')
                    {
                        //enter => (default)
                        c = 'Y';
                    }
                    final T option = (T) Confirm.getByKey((char) c);
                    RawConsoleInput.resetConsoleMode();
                    out("\n");
                    if (option != null)
                    {
                        return option;
                    }
                    break;
                case PAUSE:
                    if (hasShell())
                    {
                        Console.out(message, args);
                        //read a single character without requiring a <Enter>
                        try (final Terminal term = TerminalBuilder.terminal())
                        {
                            term.enterRawMode();
                            int b = term.reader().read();
                            return (T) Pause.CONTINUE((char) b);
                        }
                    }
                    else
                    {
                        return (T) Pause.CONTINUE('\0');
                    }
                case PASSWORD:
                    Console.out(message, args);

                    //blok simulation for a password prompt: echo is disabled as long as enter
                    //is not pressed.
                    final List<Character> keys = new ArrayList<>();
                    char key = '\0';
                    while ((key = (char) RawConsoleInput.read(true)) != '\n' && key != '\r') // TODO: use AnsiConsole.getTerminalWidth()  for backspace handling
                    {
                        keys.add(key);
                    }

                    final Password password = new Password(ArrayUtils.toPrimitive(keys.toArray(new Character[0])));
                    RawConsoleInput.resetConsoleMode();
                    return (T) password;
                default:
                    throw new AssertionError(inputType.name());
            }
        }
    }

    /**
     * Ermittelt die Terminalhöhe.
     * @return int Terminalhöhe
     */
    public static int getHeight() throws IOException
    {
        final Terminal terminal = TerminalBuilder.terminal();
        return terminal.getHeight();
    }

    public static boolean hasShell()
    {
        return HAS_SHELL;
    }

    /**
     * Allows to force the app to disable color and style output. Especially useful
     * when stdout or sterr is redirected to a logging configuration.
     */
    public static void disableAnsiColorSupport()
    {
        _hasAnsiColorSupport = false;
    }


    public static void setStacktraceOutputStream(final PrintStream out)
    {
        _stackOutputStream = out;
    }

    public static PrintStream getStacktraceOutputStream()
    {
        return _stackOutputStream;
    }
}
