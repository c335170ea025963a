package at.renbetix.toolchain.lib.util;

import at.renbetix.toolchain.lib.util.Console.Color;
import at.renbetix.toolchain.lib.util.Console.Confirm;
import at.renbetix.toolchain.lib.util.Console.InputType;
import at.renbetix.toolchain.lib.util.Console.Password;
import at.renbetix.toolchain.lib.util.Console.Pause;
import at.renbetix.toolchain.lib.util.Console.Progress;
import at.renbetix.toolchain.lib.util.Console.Style;
import at.renbetix.toolchain.lib.util.Console.Text;
import at.renbetix.toolchain.lib.util.cli.CliApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

public class ConsoleStream {

	private final PrintStream SYSTEM_STDOUT = System.out;

	private final PrintStream SYSTEM_STDERR = System.err;

	private PrintStream _stdout = SYSTEM_STDOUT;

	private PrintStream _stderr = SYSTEM_STDERR;

	private InputStream _stdin = System.in;

	final boolean _isMys = System.getenv("MSYSTEM") != null;

	final boolean _hasShell = System.getenv("SHELL") != null;

	final boolean _hasConsole = System.console() != null || _isMys;

	boolean _hasAnsiColorSupport = _hasShell && _hasConsole;

	boolean _isWindows = !_hasShell && CliApplication.getPlatform() == CliApplication.Platform.WINDOWS;

	private PrintStream _stackOutputStream;

	PrintStream _logfs;

	private _WindowsConsole _wincon;

	public ConsoleStream() {
		if (_isWindows) {
			try {
				_wincon = new _WindowsConsole();
			} catch (Throwable t) {
				_isWindows = false;
			}
		}
	}

	public void setOut(PrintStream out) {
		_stdout = out;
	}

	public PrintStream getOut() {
		return _stdout;
	}

	public void setErr(PrintStream err) {
		_stderr = err;
	}

	public PrintStream getErr() {
		return _stderr;
	}

	public void setIn(InputStream in) {
		_stdin = in;
	}

	public void out(String text, Object... args) {
		out(null, null, text, args);
	}

	public void out(Color color, String text, Object... args) {
		out(color, null, text, args);
	}

	public void out(Style style, String text, Object... args) {
		out(null, style, text, args);
	}

	public void out(Color color, Style style, String text, Object... args) {
		write(_stdout, color, style, text, args);
	}

	public void outln() {
		// TODO: Use os.line.sep?
		out("" + '\n');
	}

	public void outln(String text, Object... args) {
		out(text + '\n', args);
	}

	public void outln(Color color, String text, Object... args) {
		out(color, text + '\n', args);
	}

	public void outln(Style style, String text, Object... args) {
		out(style, text + '\n', args);
	}

	public void outln(Color color, Style style, String text, Object... args) {
		out(color, style, text + '\n', args);
	}

	public void err(String text, Object... args) {
		err(null, null, text, args);
	}

	public void err(Color color, String text, Object... args) {
		err(color, null, text, args);
	}

	public void err(Style style, String text, Object... args) {
		err(null, style, text, args);
	}

	public void err(Color color, Style style, String text, Object... args) {
		write(_stderr, color, style, text, args);
	}

	public void errln() {
		err("\n");
	}

	public void errln(String text, Object... args) {
		err(text + "\n", args);
	}

	public void errln(Color color, String text, Object... args) {
		err(color, text + "\n", args);
	}

	public void errln(Style style, String text, Object... args) {
		err(style, text + "\n", args);
	}

	public void errln(Color color, Style style, String text, Object... args) {
		err(color, style, text + "\n", args);
	}

	public void label(Color labelColor, Style labelStyle, String label, String message, Object... args) {
		out("[");
		out(labelColor, labelStyle, label);
		out("", formatString(message, args));
	}

	public void info(String message, Object... args) {
		label(Color.BLUE, Style.BOLD, "INFO", message, args);
	}

	public void warning(String message, Object... args) {
		err("[");
		err(Color.YELLOW, Style.BOLD, "WARNING");
		err("", formatString(message, args));
	}

	public void warning(Throwable ex) {
		Throwable cause = ex.getCause();
		if (cause != null) {
			warning(cause);
		} else {
			String message = ex.getMessage();
			if (message != null) {
				warning(message);
			}
		}
	}

	public void error(String message, Object... args) {
		err("[");
		err(Color.RED, Style.BOLD, "ERROR");
		err("", formatString(message, args));
	}

	public void error(Throwable ex) {
		Throwable cause = ex.getCause();
		if (cause != null) {
			error(cause);
			return;
		}

		String message = ex.getMessage();

		if (message != null) {
			error(message);
			return;
		}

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

	void write(PrintStream stream, Color color, Style style, String text, Object[] args) {
		if (text == null) {
			return;
		}

		writeInternal(hasShell() && _hasAnsiColorSupport, stream, color, style, text, args);

		if (_logfs != null) {
			writeInternal(true, _logfs, color, style, text, args);
		}
	}

	synchronized void writeInternal(boolean useAnsiCodes, PrintStream stream, Color color, Style style, String text, Object[] args) {
		if (useAnsiCodes) {
			stream.print("");

			if (color != null) {
				stream.print("");
				stream.print(color.code());
				stream.print("");
			}

			if (style != null) {
				stream.print("");
				stream.print(style.code());
				stream.print("");
			}
		}

		stream.print(formatString(text, args));

		if (useAnsiCodes) {
			stream.print("");
		}
	}

	@SuppressWarnings({ "java:S3776", "unchecked" })
	public synchronized <T extends Console.Option> T input(InputType inputType, String message, Object... args) {
		Console.Option option;

		switch (inputType) {
			case CONFIRM:
				while (true) {
					int indent = (Progress.current() == null ? 0 : 9);

					Stream.of(formatString(message, args).split("\n"))
								.forEach(str -> Console.outln(StringUtil.indent(indent, str)));

					out(Style.BOLD, StringUtil.indent(indent, ""));

					char c = (char) readKeyFromTerminal();
					if (c == '\n') {
						c = 'Y';
					}

					option = Confirm.getByKey(c);

					out("\n");

					if (option != null) {
						break;
					}
				}
				break;
			case PAUSE:
				if (_hasConsole) {
					out(message, args);
					option = Pause.CONTINUE((char) readKeyFromTerminal());
				} else {
					option = Pause.CONTINUE('\0');
				}

				break;
			case TEXT:
				out(message, args);

				BufferedReader reader = new BufferedReader(new InputStreamReader(_stdin));
				try {
					option = new Text(reader.readLine());

				} catch (IOException ex) {
					throw new IllegalStateException(ex);
				}
				break;
			case PASSWORD:
				out(message, args);

				List<Character> keys = new ArrayList<>();
				char c = '\0';
				while ((c = (char) readKeyFromTerminal()) != '\n' && c != '\r') {
					keys.add(c);
				}

				option = new Password(ArrayUtils.toPrimitive((Character[]) keys.toArray(new Character[0])));
				break;
			default:
				throw new AssertionError(inputType.name());
		}

		return (T) option;
	}

	public int getHeight() throws IOException {
		if (_isWindows) {
			return _wincon.getConsoleHeight();
		}

		return TerminalBuilder.terminal().getHeight();
	}

	public boolean hasShell() {
		return _hasShell;
	}

	public void enableAnsiColorSupport() {
		_hasAnsiColorSupport = true;
	}

	public void disableAnsiColorSupport() {
		_hasAnsiColorSupport = false;
	}

	public void setStacktraceOutputStream(PrintStream stream) {
		_stackOutputStream = stream;
	}

	public PrintStream getStacktraceOutputStream() {
		return _stackOutputStream;
	}

	public void logToFile(File logFile) throws FileNotFoundException {
		logToStream(new FileOutputStream(logFile, true));
	}

	public void logToStream(OutputStream os) {
		_logfs = new PrintStream(os);
	}

	public String formatString(String str, Object... args) {
		if (args == null || args.length == 0) {
			return str;
		}

		try {
			return String.format(str, args);
		} catch (UnknownFormatConversionException ex) {
			return str;
		}
	}

	public String colorize(Color color, String str, Object... args) {
		return colorize(color, null, str, args);
	}

	public String colorize(Style style, String str, Object... args) {
		return colorize(null, style, str, args);
	}

	public String colorize(Color color, Style style, String str, Object... args) {
		if (!_hasAnsiColorSupport) {
			return formatString(str, args);
		}

		return escape(0) +
				(color == null ? "" : escape(color.code())) +
				(style == null ? "" : escape(style.code())) +
				formatString(str, args) +
				escape(0);
	}

	private String escape(int code) {
		return "" + code + "";
	}

	@SuppressWarnings("java:S2093")
	private int readKeyFromTerminal() {
		try {
			if (_isWindows) {
				return _wincon.read(true);
			}

			try (Terminal term = TerminalBuilder.terminal()) {
				term.enterRawMode();
				int c = term.reader().read();
				return c;
			}

		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
