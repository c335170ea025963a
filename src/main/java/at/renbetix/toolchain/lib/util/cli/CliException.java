/*
 * Formats every CLI error as "<name>: <message>" followed by a hint to run "<name> --help".
 */
package at.renbetix.toolchain.lib.util.cli;

public class CliException extends Exception {

    private static final long serialVersionUID = -6292132725219696865L;

    protected CliException(Cli cli, String message, Object... args) {
        super(String.format("%1$s: %2$s\nTry '%1$s --help' for more information.", cli.getNameFormatted(),
                String.format(message, args)));
    }
}
