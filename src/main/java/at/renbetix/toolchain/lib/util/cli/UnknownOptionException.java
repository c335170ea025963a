/*
 * Exception for an unrecognised option, formatted as the CLI's formatted name, the option text and
 * a --help hint.
 */
package at.renbetix.toolchain.lib.util.cli;

public class UnknownOptionException extends Exception {
    private static final long serialVersionUID = 3837572034273841329L;

    public UnknownOptionException(Cli cli, String option) {
        super(String.format("%1$s: unknown option '%2$s'\nTry '%1$s --help' for more information.",
                cli.getNameFormatted(), option));
    }
}
