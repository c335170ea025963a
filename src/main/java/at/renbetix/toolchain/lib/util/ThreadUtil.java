/*
 * Sleep wrappers that report interruption through Console.error and restore the thread's interrupt
 * flag rather than throwing.
 */
package at.renbetix.toolchain.lib.util;

public final class ThreadUtil
{
	private ThreadUtil()
	{

	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
			Console.error(ex);
			// Re-sets the flag that the caught exception cleared so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	public static void sleep500ms()
	{
		sleep(500L);
	}

	public static void sleeps(int sec)
	{
		// Multiplying by 1000L keeps the product long, so large second counts do not overflow int.
		sleep(sec * 1000L);
	}

	public static void sleep1s()
	{
		sleeps(1);
	}

	public static void sleep5s()
	{
		sleeps(5);
	}

	public static void sleep10s()
	{
		sleeps(10);
	}
}
