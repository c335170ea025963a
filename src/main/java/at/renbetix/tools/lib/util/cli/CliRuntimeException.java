/*
 * Builds an unchecked exception whose message formats the given text with its arguments, prefixes
 * the interface's formatted name and appends a help hint.
 */
package at.renbetix.tools.lib.util.cli;

/**
 * Encapsulating runtime exception thrown by a command-line interface.
 *
 */
public class CliRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -6178771075265187215L;
	
	protected CliRuntimeException(Cli cli, String message, Object... args) {
		super(String.format("%1$s: %2$s\nTry '%1$s --help' for more information.", cli.getNameFormatted(), String.format(message, args)));
	}
}
