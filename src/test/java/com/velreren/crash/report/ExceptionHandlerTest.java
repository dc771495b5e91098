/*
 * Checks the crash path: an exception that no code catches, thrown after OldModulesActivity is
 * open, makes the handler start CrashActivity with a report and kill the process. A security
 * manager that allows everything except exit turns System.exit into a thrown SecurityException.
 * Const2.DEVELOPER_MODE2 chooses between the full report and the fixed notice. The finally block
 * restores the security manager, the default handler, the flag and ShadowProcess's record of
 * killed processes, so later tests find the JVM as before.
 */
package com.velreren.crash.report;

import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.OldModulesActivity;
import cn.fenrebex.qysale_supplier.fragment.WebViewFragmentTest;

import com.velreren.utils.Const2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A19: an uncaught exception in a screen that installs ExceptionHandler opens CrashActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest
{
	@Test
	public void uncaughtExceptionOpensCrashActivityWithTheReport() throws Exception
	{
		// Captured before the activity installs its handler, so finally can restore the JVM's own
		// handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// the handler ends the process with System.exit: here that only throws, after the crash screen is started
		System.setSecurityManager(new SecurityManager()
		{
			// The empty checks grant every other permission, including the one finally needs to
			// set the security manager back to null.
			public void checkPermission(Permission perm)
			{
			}

			public void checkPermission(Permission perm, Object context)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			OldModulesActivity activity = WebViewFragmentTest.open(OldModulesActivity.class, WebViewFragmentTest.PAGE);
			Const2.DEVELOPER_MODE2 = true;// a developer build passes the report
			crash(new IllegalStateException("page script failed"));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
			String shown = text(Robolectric.buildActivity(CrashActivity.class, intent).setup().get());
			// The shown text is the failure message, so a failed match prints what CrashActivity
			// displayed.
			assertTrue(shown, shown.contains("Package : cn.fenrebex.qysale_supplier")
					&& shown.contains("java.lang.IllegalStateException: page script failed"));
			// ShadowProcess records the kill of the current pid instead of ending the test JVM.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));

			Const2.DEVELOPER_MODE2 = false;// a release build shows only the notice
			crash(new IllegalStateException("page script failed"));
			assertEquals("很抱歉，程序出现异常，请重新打开。",
					text(Robolectric.buildActivity(CrashActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()));
		}
		finally
		{
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
			Const2.DEVELOPER_MODE2 = false;
			ShadowProcess.clearKilledProcesses();
		}
	}

	/**
	 * The exception is thrown on a new thread so that it reaches the default uncaught handler, not
	 * the test. join waits until that handler has run, so the started CrashActivity is recorded
	 * before the test reads it.
	 */
	private static void crash(RuntimeException e) throws InterruptedException
	{
		Thread thread = new Thread(() -> {
			throw e;
		});
		thread.start();
		thread.join();
	}

	/**
	 * Assumes that CrashActivity's content has a ViewGroup first, with its TextView as that
	 * group's first child.
	 */
	private static String text(CrashActivity screen)
	{
		ViewGroup content = screen.findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
