/*
 * Unchecked error naming the argument whose value was rejected; CliRuntimeException adds the
 * command name and the help hint.
 */
package at.renbetix.toolchain.lib.util.cli;

public class IllegalArgumentValueException extends CliRuntimeException {
    private static final long serialVersionUID = 6302382434383975833L;

    public IllegalArgumentValueException(AbstractCliCommand cmd, CliArgument arg) {
        super(cmd, "Illegal value for argument '%1s'.", arg.getName());
    }
}
