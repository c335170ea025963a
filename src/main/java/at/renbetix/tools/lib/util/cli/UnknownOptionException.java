package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when a command-line invocation contains an option not declared in the command-line interface (like the
 * misspelled <q>--ignorecase</q> instead of <q>--ignore-case</q>).
 * 
 *
 */
public class UnknownOptionException extends Exception {
	private static final long serialVersionUID = 3837572034273841329L;

	/**
	 * Constructs an <code>UnknownOptionException</code> for the supplied <code>Cli</code> and the <code>CliOption</code>.
	 * The exception message will be <q>application: unknown option 'option'; Try 'application --help' for more
	 * information.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param option the option causing the exception
	 */
	public UnknownOptionException(Cli cli, String option) {
		// A checked exception with the same two-line layout as CliRuntimeException. The rejected
		// token is an argument, not part of the format, so a '%' in it prints literally.
		super(String.format("%1$s: unknown option '%2$s'\nTry '%1$s --help' for more information.", cli.getNameFormatted(), option));
	}
}
