/*
 * Unchecked exception for bad arguments that either builds its message from a format pattern
 * through the parent or wraps a cause.
 */
package at.renbetix.toolchain.lib.util;

public class CoIllegalArgumentException extends CoRuntimeException {

	private static final long serialVersionUID = -5566159488628070379L;

	public CoIllegalArgumentException(String message, Object... args) {
		super(message, args);
	}

	public CoIllegalArgumentException(Throwable cause) {
		super(cause);
	}

}
