package at.renbetix.tools.lib.util;

/**
 * A progress change listener.
 *
 * @param <W> the worker type.
 */
public interface ProgressListener<W extends Worker<?>>
{

   void progressStarted(final W worker, final String message, final Object... args);

   void progressUpdated(final W worker, final String message, final Object... args);

   void progressFinished(final W worker, final String message, final Object... args);
}
