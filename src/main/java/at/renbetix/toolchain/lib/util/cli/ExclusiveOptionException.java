/*
 * CLI error raised when an option that must stand alone is combined with others; the option is
 * named by its long form.
 */
package at.renbetix.toolchain.lib.util.cli;

public class ExclusiveOptionException extends CliException {
    private static final long serialVersionUID = 2767768182133795848L;

    public ExclusiveOptionException(Cli cli, CliOption opt) {
        super(cli, "Option '%1s' cannot be combined with other options.", opt.getLongOpt());
    }
}
