/*
 * Base for tasks that report progress: listeners register on a concurrent queue, and
 * notifyListeners routes each Progress value to the matching ProgressListener callback, passing
 * the worker as its own self type W.
 */
package at.renbetix.toolchain.lib.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Worker<W extends Worker<?>>
{
	public enum Progress
	{
		START, INPROGRESS, DONE
	}

	/**
	 * The concurrent queue tolerates adding or removing listeners while a notification is
	 * iterating over them.
	 */
	private final Queue<ProgressListener<W>> _listeners;

	protected Worker()
	{
		_listeners = new ConcurrentLinkedQueue<>();
	}

	public final void addProgressListener(ProgressListener<W> listener)
	{
		_listeners.add(listener);
	}

	public final void removeProgressListener(ProgressListener<W> listener)
	{
		_listeners.remove(listener);
	}

	public final void removeAllProgressListeners()
	{
		// Removing while streaming works because this queue's iterator is weakly consistent and
		// never throws on modification.
		_listeners
			.stream()
			.forEach(listener -> removeProgressListener(listener));
	}

	public final void notifyListeners(Progress progress)
	{
		// A null message with no format arguments.
		notifyListeners(progress, null);
	}

	@SuppressWarnings("unchecked")
	public final void notifyListeners(Progress progress, String message, Object... args)
	{
		_listeners
			.stream()
			.forEach(listener ->
			{
				switch (progress)
				{
					case START:
						// Unchecked cast; correct only when a subclass passes itself as W.
						listener.progressStarted((W) this, message, args);
						break;
					case INPROGRESS:
						listener.progressUpdated((W) this, message, args);
						break;
					case DONE:
						listener.progressFinished((W) this, message, args);
						break;
					default:
						throw new AssertionError(progress.name());
				}
			});
	}
}
