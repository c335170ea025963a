package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when not enough arguments are passed to a command-line interface, a command or an option.
 * 
 *
 */
public class TooFewArgumentsException extends CliException {
	private static final long serialVersionUID = -7650497530685430016L;

	/**
	 * Constructs a <code>TooFewArgumentsException</code> for the supplied <code>Cli</code>. The exception message will be
	 * <q>Too few arguments.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 */
	public TooFewArgumentsException(Cli cli) {
		super(cli, "Too few arguments.");
	}

	/**
	 * Constructs a <code>TooFewArgumentsException</code> for the supplied <code>Cli</code> and <code>CliOption</code>.
	 * The exception message will be <q>Too few arguments to option '--opt'.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param opt the option causing the exception
	 */
	public TooFewArgumentsException(Cli cli, CliOption opt) {
		// The option is rendered by its toString(), not getLongOpt() as in
		// ExclusiveOptionException, so the quoted text depends on that method.
		super(cli, "Too few arguments to option '%1s'.", opt.toString());
	}

	/**
	 * Constructs a <code>TooFewArgumentsException</code> for the supplied <code>Cli</code> and <code>CliCommand</code>.
	 * The exception message will be <q>Too few arguments to command 'command'.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param cmd the command causing the exception
	 */
	public TooFewArgumentsException(Cli cli, CliCommand cmd) {
		// The command is named by getNameFormatted(). '%1s' only sets a minimum width of one and
		// leaves non-empty names unchanged.
		super(cli, "Too few arguments to command '%1s'.", cmd.getNameFormatted());
	}
}
