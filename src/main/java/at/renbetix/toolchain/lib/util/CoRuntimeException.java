/*
 * Unchecked exception whose message is built with String.format, so a malformed pattern throws
 * while the exception is being constructed.
 */
package at.renbetix.toolchain.lib.util;

public class CoRuntimeException extends RuntimeException {

	private final static long serialVersionUID = 1L;

	public CoRuntimeException(String message, Object... args) {
		super(String.format(message, args));
	}

	public CoRuntimeException(Throwable cause) {
		super(cause);
	}

}
