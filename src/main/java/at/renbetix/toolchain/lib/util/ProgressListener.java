/*
 * Callbacks a Worker invokes when it starts, updates and finishes, each with a format message and
 * arguments.
 */
package at.renbetix.toolchain.lib.util;

public interface ProgressListener<W extends Worker<?>>
{
	void progressStarted(W worker, String message, Object... args);

	void progressUpdated(W worker, String message, Object... args);

	void progressFinished(W worker, String message, Object... args);
}
