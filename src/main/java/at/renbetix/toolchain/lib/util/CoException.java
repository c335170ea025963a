/*
 * Checked exception that either builds its message from a format pattern and arguments or wraps a
 * cause.
 */
package at.renbetix.toolchain.lib.util;

public class CoException extends Exception
{
    private static final long serialVersionUID = 8296908477833336109L;

    protected CoException(String message, Object... args)
    {
        super(String.format(message, args));
    }

    public CoException(Throwable cause)
    {
        super(cause);
    }
}
