package at.renbetix.tools.lib.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Worker<W extends Worker<?>>
{
    public enum Progress
    {
        START, INPROGRESS, DONE;
    }

    //registered listeners
    private final Queue<ProgressListener<W>> _listeners = new ConcurrentLinkedQueue<>();

    /**
     * Initializes new instance.
     */
    protected Worker()
    {
    }

    /**
     * Adds a progress listener.
     *
     * @param listener
     */
    public final void addProgressListener(final ProgressListener<W> listener)
    {
        _listeners.add(listener);
    }

    /**
     * Removes a progress listener.
     *
     * @param listener
     */
    public final void removeProgressListener(final ProgressListener<W> listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Removes all progress listeners.
     */
    public final void removeAllProgressListeners()
    {
        _listeners.stream().forEach( listener -> removeProgressListener(listener));
    }

    /**
     * Notifies progress listeners at defined progress states.
     *  @param progress the progress state.
     */
    public final void notifyListeners(Progress progress)
    {
        notifyListeners(progress, null);
    }

    /**
     * Notifies progress listeners at defined progress states.
     *  @param progress the progress state.
     * @param message optional message.
     * @param args format args
     *
     */
    public final void notifyListeners(final Progress progress, final String message, final Object... args)
    {
        _listeners.stream().forEach( listener ->
        {
            switch (progress)
            {
                case START:
                    listener.progressStarted((W) Worker.this, message, args);
                    break;
                case INPROGRESS:
                    listener.progressUpdated((W) Worker.this, message, args);
                    break;
                case DONE:
                    listener.progressFinished((W) Worker.this, message, args);
                    break;
                default:
                    throw new AssertionError(progress.name());
            }
        });
    }
}
