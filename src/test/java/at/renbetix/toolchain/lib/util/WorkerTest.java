/*
 * Tests that a Worker passes each progress event to every registered listener, once per
 * registration, and stops once the listeners are removed. Also tests that ThreadUtil's sleeps wait
 * at least the asked time but return at once when the thread is already interrupted.
 */
package at.renbetix.toolchain.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorkerTest {

    /**
     * Minimal worker whose run sends one event of each Progress kind, so a listener sees start,
     * update and finish in that order.
     */
    static class Job extends Worker<Job> {
        void run() {
            // Sent without a message, which the listener receives as null, hence the expected
            // "start null true".
            notifyListeners(Progress.START);
            notifyListeners(Progress.INPROGRESS, "%d von %d", 1, 2);
            notifyListeners(Progress.DONE, "fertig");
        }
    }

    @Test
    void notifiesItsListenersUntilRemoved() {
        List<String> calls = new ArrayList<>();
        Job job = new Job();
        ProgressListener<Job> listener = new ProgressListener<Job>() {
            public void progressStarted(Job worker, String message, Object... args) {
                calls.add("start " + message + " " + (worker == job));
            }
            public void progressUpdated(Job worker, String message, Object... args) {
                calls.add(String.format(message, args));
            }
            public void progressFinished(Job worker, String message, Object... args) {
                calls.add(message);
            }
        };
        job.addProgressListener(listener);
        // Added twice on purpose: the expected list shows each event delivered twice, so
        // registering does not drop duplicates.
        job.addProgressListener(listener);
        job.run();
        assertEquals(List.of("start null true", "start null true", "1 von 2", "1 von 2", "fertig", "fertig"), calls);

        calls.clear();
        // Removes one of the two registrations, so the next run adds exactly 3 calls.
        job.removeProgressListener(listener);
        job.run();
        assertEquals(3, calls.size());
        job.removeAllProgressListeners();
        // calls is not cleared before this run, so a size still at 3 shows that no listener
        // remains.
        job.run();
        assertEquals(3, calls.size());
    }

    @Test
    void threadUtilSleepsAndEndsEarlyWhenInterrupted() {
        long start = System.nanoTime();
        ThreadUtil.sleep(50);
        assertTrue(System.nanoTime() - start >= 50_000_000L);

        // With the interrupt flag set, sleep1s must return well before its second has passed.
        Thread.currentThread().interrupt();
        start = System.nanoTime();
        ThreadUtil.sleep1s();
        // Thread.interrupted also clears the flag, so it does not carry over into later tests on
        // this thread.
        assertTrue(Thread.interrupted(), "interrupt flag kept");
        assertTrue(System.nanoTime() - start < 500_000_000L);
    }
}
