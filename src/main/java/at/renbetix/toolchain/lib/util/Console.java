package at.renbetix.toolchain.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to create formatted CLI applications.
 */
public final class Console {

    /**
     * ANSI text style codes.
     */
    public enum Style {
        RESET(0), BOLD(1), UNDERLINE(4);

        int code = -1;

        Style(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    public enum Color {
        DEFAULT(0), BLACK(30), RED(31), GREEN(32), YELLOW(33), BLUE(34), MAGENTA(35), CYAN(36), WHITE(37);

        int code = -1;

        Color(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

	public enum Confirm implements Option {
		YES('Y'),
		NO('N');

		char _key;

		Confirm(char key) {
			_key = key;
		}

		@Override
		public char getKey() {
			return _key;
		}

		@Override
		public char[] getKeys() {
			return new char[] { _key };
		}

		public static Confirm getByKey(char key) {
			return Stream.of(values())
							 .filter(confirm -> String.valueOf(confirm.getKey())
									 .equalsIgnoreCase(String.valueOf(key)))
							 .findFirst()
							 .orElse(null);
		}
	}

	public static class Pause implements Option {
		public static Pause CONTINUE(char key) {
			return new Pause(key);
		}

		Pause(char key) {
			_key = key;
		}

		char _key;

		@Override
		public char getKey() {
			return _key;
		}

		@Override
		public char[] getKeys() {
			return new char[] { _key };
		}

	}

	public static class Text implements Option {

		String _value;

		Text(String value) {
			_value = value;
		}

		@Override
		public char getKey() {
			return _value.charAt(0);
		}

		@Override
		public char[] getKeys() {
			return _value.toCharArray();
		}

		public String getValue() {
			return _value;
		}
	}

	public static class Password implements Option {

		char[] _keys;

		Password(char[] keys) {
			_keys = keys;
		}

		@Override
		public char getKey() {
			return _keys[0];
		}

		@Override
		public char[] getKeys() {
			return _keys;
		}
	}

    public enum InputType {
        CONFIRM, PAUSE, PASSWORD, TEXT
    }

	public static class Progress {

		static int _cntNL = 0;

		static Progress _this = null;

		int _position;

		int _indeterminate_count;

		volatile boolean _inProgress;

		final Thread _progressThread;

		Progress(int position) {
			_position = position;
			_indeterminate_count = 0;
			_progressThread = new Thread(() -> {
				try {
					while (_inProgress) {
						update();
						Thread.sleep(500);
					}

				} catch (InterruptedException ex) {
					Console.error(ex);
					Thread.currentThread().interrupt();
				}
			});
		}

		public static synchronized Progress start(String message, Object... args) {
			_cntNL++;
			Console.out("", "", formatString(message, args));

			_this = new Progress(_cntNL - 1);
			_this._inProgress = true;
			_this._progressThread.start();
			return _this;
		}

		public static Progress current() {
			return _this;
		}

		public void print(String message, Object... args) {
			if (message.endsWith("\n")) {
				_cntNL++;
			}
			Console.out("", "", formatString(message, args));
		}

		public void println(String message, Object... args) {
			print(message + "\n", args);
		}

		public void end() {
			_inProgress = false;
		}

		public void done() {
			label(Color.GREEN, "DONE");
			end();
		}

		public void ok() {
			label(Color.GREEN, "");
			end();
		}

		public void warn() {
			label(Color.YELLOW, "WARN");
			end();
		}

		public void failed() {
			label(Color.RED, "FAILED");
			end();
		}

		// TODO: Progress snippet nicer
		private void update() {
			write(Color.DEFAULT,
					"[ " + StringUtils.rightPad(StringUtils.rightPad("", ++_indeterminate_count % 5, '.'), 4) + " ]\r");
		}

		public void update(int percent) {
			write(Color.DEFAULT, "", percent, "%");
		}

		public void connect(PipedOutputStream out) {
			Thread backgroundThread = new Thread(() -> {
				try {
					PipedInputStream in = new PipedInputStream(out);

					try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
						while (_inProgress) {
							if (reader.ready()) {
								println(reader.readLine());
							}
						}
					}

				} catch (IOException ex) {
					throw new RuntimeException(ex);
				}
			});

			backgroundThread.start();
		}

		private void label(Color color, String label) {
			write(null, "[");
			write(color, StringUtils.center(label, 6));
			write(null, "]\r");
		}

		private void write(Color color, String message, Object... args) {
			int pos = _cntNL - _position;

			if (pos > 0) {
				message = Console.formatString("", pos, message);
			}

			Console.out(color, message, args);
		}

	}

    /**
     * An option read from console input.
     */
    public interface Option {
        char getKey();
		char[] getKeys();
    }

    /**
     * Default {@code ConsoleStream} used when invoking an API method.
     */
    private static final ConsoleStream CS = new ConsoleStream();

    /**
     * Suppresses default constructor, ensuring non-instantiability.
     */
    private Console() {
    }

    /**
     * Sets the stdout {@code PrintStream}.
     *
     * @param out The {@code PrintStream}, e.g. {@link System#out}.
     */
    public static void setOut(PrintStream out) {
        CS.setOut(out);
    }

    /**
     * Gets the stdout {@code PrintStream}.
     *
     * @return The current {@code PrintStream}, default is {@link System#out}.
     */
    public static PrintStream getOut() {
        return CS.getOut();
    }

    /**
     * Sets the stderr {@code PrintStream}.
     *
     * @param err The {@code PrintStream}, e.g. {@link System#err}.
     */
    public static void setErr(PrintStream err) {
        CS.setErr(err);
    }

    /**
     * Gets the stderr {@code PrintStream}.
     *
     * @return The current {@code PrintStream}, default is {@link System#err}.
     */
    public static PrintStream getErr() {
        return CS.getErr();
    }

    /**
     * Sets the stdin {@code InputStream}.
     *
     * <b>Usage example:</b> Let's assume you want to ask a user for his credentials while having labels in your UI. Then, you can do
     * something like this <pre>{@code
     * JTextField usernameField = new JTextField();
     *
     * JPasswordField passwordField = new JPasswordField();
     * PipedOutputStream out = new PipedOutputStream();
     *
     * passwordField.addActionListener(e -> {
     * 	try {
     * 		out.write(passwordField.getPassword());
     * 		out.flush();
     *        } catch (IOException ex) {
     * 		Console.error(ex);
     *    }
     * });
     *
     * Console.setIn(new PipedInputStream(out));
     *    }</pre>
     *
     * @param in The {@code InputStream}, e.g. {@link System#in}.
     */
    public static void setIn(InputStream in) {
        CS.setIn(in);
    }

    /**
     * Writes to stdout.
     *
     * @param text The message.
     * @param args The optional message arguments.
     */
    public static void out(String text, Object... args) {
        CS.out(text, args);
    }

    /**
     * Writes a styled message to stdout.
     *
     * @param color The message {@link Color}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void out(Color color, String text, Object... args) {
        CS.out(color, text, args);
    }

    /**
     * Writes a styled message to stdout.
     *
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void out(Style style, String text, Object... args) {
        CS.out(style, text, args);
    }

    /**
     * Writes a styled message to stdout.
     *
     * @param color The message {@link Color}.
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void out(Color color, Style style, String text, Object... args) {
        CS.out(color, style, text, args);
    }

    /**
     * Writes a line separator to stdout.
     */
    public static void outln() {
        CS.outln();
    }

    /**
     * Writes a message to stdout, followed by a line separator.
     *
     * @param text The message.
     * @param args The optional message arguments.
     */
    public static void outln(String text, Object... args) {
        CS.outln(text, args);
    }

    /**
     * Writes a styled message to stdout, followed by a line separator.
     *
     * @param color The message {@link Color}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void outln(Color color, String text, Object... args) {
        CS.outln(color, text, args);
    }

    /**
     * Writes a styled message to stdout, followed by a line separator.
     *
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void outln(Style style, String text, Object... args) {
        CS.outln(style, text, args);
    }

    /**
     * Writes a styled message to stdout, followed by a line separator.
     *
     * @param color The message {@link Color}.
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void outln(Color color, Style style, String text, Object... args) {
        CS.outln(color, style, text, args);
    }

    /**
     * Writes to stderr.
     *
     * @param text The message.
     * @param args The optional message arguments.
     */
    public static void err(String text, Object... args) {
        CS.err(text, args);
    }

    /**
     * Writes a styled message to stderr.
     *
     * @param color The message {@link Color}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void err(Color color, String text, Object... args) {
        CS.err(color, text, args);
    }

    /**
     * Writes a styled message to stderr.
     *
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void err(Style style, String text, Object... args) {
        CS.err(style, text, args);
    }

    /**
     * Writes a styled message to stderr.
     *
     * @param color The message {@link Color}.
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void err(Color color, Style style, String text, Object... args) {
        CS.err(color, style, text, args);
    }

    /**
     * Writes a line separator to stderr.
     */
    public static void errln() {
        CS.errln();
    }

    /**
     * Writes a message to stderr, followed by a line separator.
     *
     * @param text The message.
     * @param args The optional message arguments.
     */
    public static void errln(String text, Object... args) {
        CS.errln(text, args);
    }

    /**
     * Writes a styled message to stderr, followed by a line separator.
     *
     * @param color The message {@link Color}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void errln(Color color, String text, Object... args) {
        CS.errln(color, text, args);
    }

    /**
     * Writes a styled message to stderr, followed by a line separator.
     *
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void errln(Style style, String text, Object... args) {
        CS.errln(style, text, args);
    }

    /**
     * Writes a styled message to stderr, followed by a line separator.
     *
     * @param color The message {@link Color}.
     * @param style The message {@link Style}.
     * @param text  The message.
     * @param args  The optional message arguments.
     */
    public static void errln(Color color, Style style, String text, Object... args) {
        CS.errln(color, style, text, args);
    }

    /**
     * Writes a message to stdout, displaying a label next to it, <pre>{@code
     * label(Color.BLUE, Style.BOLD, "PROJECT", "Building project [%s] ...", "foo");
     *    }</pre> Will result in: <pre>[PROJECT] Building project [foo] ...</pre>
     *
     * @param labelColor The label {@link Color}.
     * @param labelStyle The label {@link Style}.
     * @param label      The label.
     * @param message    The message.
     * @param args       The optional message arguments.
     */
    public static void label(Color labelColor, Style labelStyle, String label, String message, Object... args) {
        CS.label(labelColor, labelStyle, label, message, args);
    }

    /**
     * Writes an informational message to stdout.
     *
     * @param message The message.
     * @param args    The optional message arguments.
     */
    public static void info(String message, Object... args) {
        CS.info(message, args);
    }

    /**
     * Writes a warning to stderr.
     *
     * @param message The message.
     * @param args    The optional message arguments.
     */
    public static void warning(String message, Object... args) {
        CS.warning(message, args);
    }

    /**
     * Writes an {@link Throwable}'s warning message to stderr.
     *
     * @param ex The {@link Throwable}.
     */
    public static void warning(Throwable ex) {
        CS.warning(ex);
    }

    /**
     * Writes an error to stderr.
     *
     * @param message The message.
     * @param args    The optional message arguments.
     */
    public static void error(String message, Object... args) {
        CS.error(message, args);
    }

    /**
     * Writes an {@link Throwable}'s message to stderr and if set writes the {@link Throwable}'s stack trace to the given stacktrace
     * file/stream.
     *
     * @param ex The {@link Throwable}.
     */
    public static void error(Throwable ex) {
        CS.error(ex);
    }

    /**
     * Writes a formatted debug message to stderr.
     *
     * Debugging can be enabled with {@code -Dconsole.debug.enabled=true}.
     *
     * @param clazz   The class.
     * @param message The message.
     * @param args    The optional message arguments.
     * @deprecated Use {@link System#out} or a Java logging framework, e.g. log4j, instead.
     */
    @Deprecated
    public static void debug(Class<?> clazz, String message, Object... args) {
        boolean debugEnabled = Console.debugEnabled();

        if (debugEnabled || CS._logfs != null) {
            String debugClassFilter = System.getProperty("console.debug.class.filter");

            if (debugClassFilter != null && !debugClassFilter.isEmpty()) {
                List<String> clazzes = Arrays.asList(debugClassFilter.split(","));

                if (!clazzes.contains(clazz.getName())) {
                    return;
                }
            }

            String debugMsg = formatString("[DEBUG][%1s] %2s\n", clazz.getName(), formatString(message, args));

            // Escape percent signs in the message.
            if (debugMsg.contains("%")) {
                debugMsg = debugMsg.replace("%", "%%");
            }

            if (debugEnabled()) {
                CS.write(Console.getErr(), Color.BLUE, null, debugMsg, null);
            }

            if (CS._logfs != null) {
                CS.writeInternal(true, CS._logfs, Color.BLUE, null, debugMsg, null);
            }
        }
    }

    /**
     * The debug flag indicates if debugging is enabled or not.
     *
     * Can be enabled with {@code -Dconsole.debug.enabled=[true,false]}.
     *
     * @return {@code true} if debugging is enabled, {@code false} otherwise.
     */
    public static boolean debugEnabled() {
        return Boolean.valueOf(System.getProperty("console.debug.enabled"));
    }

    /**
     * Reads an {@link Option} from stdin.
     *
     * @param inputType The {@link InputType}.
     * @param message   The prompt.
     * @param args      The optional prompt arguments.
     * @return An {@link Option}.
     */
    public static synchronized <T extends Option> T input(InputType inputType, String message, Object... args) {
        return CS.input(inputType, message, args);
    }

    /**
     * Gets the console height (aka rows) in lines or rows.
     *
     * @return The console height/row count.
     * @throws IOException if something unexpected went wrong.
     */
    public static int getHeight() throws IOException {
        return CS.getHeight();
    }

    /**
     * Checks if there is an operating system shell like Linux, macOs, Git Bash for Windows.
     *
     * @return {@code true} if it's running in a shell environment, otherwise {@code false}.
     */
    public static boolean hasShell() {
        return CS.hasShell();
    }

    public static void enableAnsiColorSupport() {
        CS.enableAnsiColorSupport();
    }

    public static void disableAnsiColorSupport() {
        CS.disableAnsiColorSupport();
    }

    public static void setStacktraceOutputStream(PrintStream stream) {
        CS.setStacktraceOutputStream(stream);
    }

    public static PrintStream getStacktraceOutputStream() {
        return CS.getStacktraceOutputStream();
    }

    /**
     * Redirects all messages to a log file.
     *
     * @param logFile The log file.
     */
    public static void logToFile(File logFile) throws FileNotFoundException {
        CS.logToFile(logFile);
    }

    /**
     * Redirects all messages to an arbitrary output stream.
     *
     * @param os The output stream.
     */
    public static void logToStream(OutputStream os) {
        CS.logToStream(os);
    }

    /**
     * Formats a given string.
     *
     * @param str  The string to format.
     * @param args The optional message arguments.
     * @return The formatted string.
     */
    public static String formatString(String str, Object... args) {
        return CS.formatString(str, args);
    }

    /**
     * Colorizes a string.
     *
     * @param color The {@link Color}.
     * @param str   The string to colorize.
     * @param args  The optional message arguments.
     * @return The formatted string.
     */
    public static String colorize(Color color, String str, Object... args) {
        return CS.colorize(color, str, args);
    }

    /**
     * Styles a string.
     *
     * @param style The {@link Style}.
     * @param str   The string to style.
     * @param args  The optional message arguments.
     * @return The formatted string.
     */
    public static String colorize(Style style, String str, Object... args) {
        return CS.colorize(style, str, args);
    }

    /**
     * Applies a {@link Color} and a {@link Style} to a string.
     *
     * @param color The {@link Color}.
     * @param style The {@link Style}.
     * @param str   The string to colorize/style.
     * @param args  The optional message arguments.
     * @return The formatted string.
     */
    public static String colorize(Color color, Style style, String str, Object... args) {
        return CS.colorize(color, style, str, args);
    }

    /**
     * Creates a new {@link Pager} which sends paged content in chunks to {@link System#out}.
     *
     * <b>Usage example:</b> <pre>{@code
     * Pager pager = Console.pager();
     *
     * list.forEach(item -> {
     *  pager.add(item);
     * });
     *
     * pager.exit();
     *    }</pre>
     *
     * @return A new {@link Pager}.
     * @throws IOException if the pager cannot be created.
     */
    public static Pager pager() throws IOException {
        return new Pager(CS);
    }
}
