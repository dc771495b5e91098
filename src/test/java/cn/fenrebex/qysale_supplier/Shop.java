/*
 * A JUnit rule. Before each test it clears the cached user, saves the JVM's default
 * uncaught-exception handler and starts a new ShopServer. After the test it puts the handler back
 * and stops the server. Tests use the public server field for its recorded requests, and waitFor
 * to pump the main looper while background tasks finish.
 */
package cn.fenrebex.qysale_supplier;

import android.os.Looper;

import cn.fenrebex.qysale_supplier.utils.Const;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test rule: a fresh shop server stand-in for each test (the app reaches it through the
 * JVM's HTTP proxy settings), no user kept from an earlier test, no crash handler left to the next
 * test, and a way to let the app's tasks run to their end on their threads and the main looper.
 */
public class Shop extends ExternalResource
{
	public ShopServer server;
	private Thread.UncaughtExceptionHandler handler;

	@Override
	protected void before() throws Throwable
	{
		// Cleared first, so a user kept by an earlier test in the same JVM does not carry into
		// this one.
		Const.setUser(null);
		// Saved before any screen runs, so after() can put back the handler that was there at the
		// start.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		server = new ShopServer();
		server.start();
	}

	@Override
	protected void after()
	{
		// The screens install the crash handler for the whole JVM; it ends the process.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		try
		{
			server.shutdown();
		}
		catch(Exception e)
		{
			// after() cannot throw checked exceptions, so a failed shutdown is rethrown unchecked
			// and fails the test.
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds, or fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// 1000 rounds with a 10 ms sleep give about 10 s. Each round first idles the main looper,
		// so results posted by background threads arrive before the condition is checked.
		for(int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out waiting for the app");
	}
}
