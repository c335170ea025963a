package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when an option is used in a command-line invocation along with different options, despite (or because of)
 * being declared {exclusive}.
 * 
 *
 */
public class ExclusiveOptionException extends CliException {
	private static final long serialVersionUID = 2767768182133795848L;

	/**
	 * Constructs an <code>ExclusiveOptionException</code> for the supplied <code>Cli</code> and <code>CliOption</code>.
	 * The exception message will be <q>Option '--opt' cannot be combined with other options.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param opt the option constructing the exception
	 */
	public ExclusiveOptionException(Cli cli, CliOption opt) {
		// In '%1s' the 1 is a minimum width, not an argument index, so the long option name prints
		// unchanged unless empty. This uses getLongOpt(), unlike the toString() used by the
		// argument-count exceptions.
		super(cli, "Option '%1s' cannot be combined with other options.", opt.getLongOpt());
	}
}
