package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when a command-line invocation contains a command not declared in the command-line interface (like the
 * misspelled <q>buld</q> instead of <q>build</q>).
 * 
 *
 */
public class UnknownCommandException extends Exception {
	private static final long serialVersionUID = -6412812068612619444L;

	/**
	 * Constructs an <code>UnknownCommandException</code> for the supplied <code>Cli</code> and the command.
	 * The exception message will be <q>application: unknown command 'command'; Try 'application --help' for more
	 * information.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param command the command causing the exception
	 */
	public UnknownCommandException(Cli cli, String command) {
		// A checked exception built from getName() rather than getNameFormatted(), so its prefix
		// can differ from other CLI errors. The command is passed as an argument, so a '%' in it
		// is printed literally.
		super(String.format("%1$s: unknown command '%2$s'\nTry '%1$s --help' for more information.", cli.getName(), command));
	}
}
