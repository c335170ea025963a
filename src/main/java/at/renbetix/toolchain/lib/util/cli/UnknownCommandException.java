/*
 * Exception for an unrecognised command word, formatted as the CLI name, the word itself and a
 * --help hint.
 */
package at.renbetix.toolchain.lib.util.cli;

public class UnknownCommandException extends Exception {
    private static final long serialVersionUID = -6412812068612619444L;

    public UnknownCommandException(Cli cli, String command) {
        super(String.format("%1$s: unknown command '%2$s'\nTry '%1$s --help' for more information.",
                cli.getName(), command));
    }
}
