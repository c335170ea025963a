/*
 * Unchecked CLI error whose message starts with the command's formatted name and ends with a hint
 * to run that name with --help.
 */
package at.renbetix.toolchain.lib.util.cli;

public class CliRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -6178771075265187215L;
    
    protected CliRuntimeException(AbstractCliCommand cmd, String message, Object... args) {
        super(String.format("%1$s: %2$s\nTry '%1$s --help' for more information.",
                cmd.getNameFormatted(), String.format(message, args)));
    }
}
