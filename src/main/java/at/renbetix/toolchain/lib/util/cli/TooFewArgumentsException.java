/*
 * Error for missing arguments, with constructors for the whole command line, a single option or a
 * single command. The option is named through toString and the command through its formatted name.
 */
package at.renbetix.toolchain.lib.util.cli;

public class TooFewArgumentsException extends CliException {
    private static final long serialVersionUID = -7650497530685430016L;
    
    public TooFewArgumentsException(Cli cli) {
        super(cli, "Too few arguments.");
    }
    
    public TooFewArgumentsException(Cli cli, CliOption opt) {
        super(cli, "Too few arguments to option '%1s'.", opt.toString());
    }
    
    public TooFewArgumentsException(Cli cli, AbstractCliCommand cmd) {
        super(cli, "Too few arguments to command '%1s'.", cmd.getNameFormatted());
    }
}
