package at.renbetix.tools.lib.util.cli;

/**
 * Exception thrown when too many arguments are passed to a command-line interface, a command or an option.
 * 
 *
 */
public class TooManyArgumentsException extends CliException {
	private static final long serialVersionUID = 6295912418367917529L;

	/**
	 * Constructs a <code>TooManyArgumentsException</code> for the supplied <code>Cli</code>. The exception message will be
	 * <q>Too many arguments.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 */
	public TooManyArgumentsException(Cli cli) {
		super(cli, "Too many arguments.");
	}

	/**
	 * Constructs a <code>TooManyArgumentsException</code> for the supplied <code>Cli</code> and <code>CliOption</code>.
	 * The exception message will be <q>Too many arguments to option '--opt'.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param opt the option causing the exception
	 */
	public TooManyArgumentsException(Cli cli, CliOption opt) {
		// As with too few arguments, the option text comes from toString(), so it may differ from
		// the text in ExclusiveOptionException.
		super(cli, "Too many arguments to option '%1s'.", opt.toString());
	}

	/**
	 * Constructs a <code>TooManyArgumentsException</code> for the supplied <code>Cli</code> and <code>CliCommand</code>.
	 * The exception message will be <q>Too many arguments to command 'command'.</q>.
	 * 
	 * @param cli the command-line interface the thrown exception is associated with
	 * @param cmd the command causing the exception
	 */
	public TooManyArgumentsException(Cli cli, CliCommand cmd) {
		// Commands are quoted via getNameFormatted(), matching the TooFewArgumentsException
		// wording for the same command.
		super(cli, "Too many arguments to command '%1s'.", cmd.getNameFormatted());
	}
}
