/*
 * Error for surplus arguments, with constructors for the whole command line, a single option or a
 * single command. The option is named through toString and the command through its formatted name.
 */
package at.renbetix.toolchain.lib.util.cli;

public class TooManyArgumentsException extends CliException {
    private static final long serialVersionUID = 6295912418367917529L;

    public TooManyArgumentsException(Cli cli) {
        super(cli, "Too many arguments.");
    }
    
    public TooManyArgumentsException(Cli cli, CliOption opt) {
        super(cli, "Too many arguments to option '%1s'.", opt.toString());
    }
    
    public TooManyArgumentsException(Cli cli, AbstractCliCommand cmd) {
        super(cli, "Too many arguments to command '%1s'.", cmd.getNameFormatted());
    }
}
