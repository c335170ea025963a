package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when an argument has been invoked with an illegal value (like a negative value for a numerical argument).
 * 
 *
 */
public class IllegalArgumentValueException extends CliRuntimeException {
	private static final long serialVersionUID = 6302382434383975833L;

	/**
	 * Constructs an <code>IllegalArgumentValueException</code> for the supplied <code>Cli</code> and <code>CliArgument</code>.
	 * The exception message will be <q>Illegal value for argument 'arg'.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param arg the argument triggering the exception
	 */
	public IllegalArgumentValueException(Cli cli, CliArgument arg) {
		// Unchecked, unlike the exceptions built on CliException, so callers need not declare it.
		// '%1s' sets a width of one, so the argument name prints as is.
		super(cli, "Illegal value for argument '%1s'.", arg.getName());
	}
}
