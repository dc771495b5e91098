/*
 * Checks what the application sets up at start, then times the launcher screen by moving
 * Robolectric's main looper clock in two steps. After 4900 ms nothing may have happened; after 100
 * ms more the next screen must be started and the launcher finishing. So the start must fall
 * exactly at 5 s.
 */
package cn.fenrebex.qysale_supplier;

import android.content.Intent;

import cn.fenrebex.qysale_supplier.utils.Prefs;

import com.velreren.utils.Const2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the app starts as Android starts it, and the launcher opens the login screen after 5 s. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceActivityTest
{
	@Test
	public void launcherOpensLoginAfterFiveSecondsAndFinishes()
	{
		// QYSaleApplication.onCreate: display metrics, push registration (its id reaches the receiver), handler
		assertTrue(RuntimeEnvironment.getApplication() instanceof QYSaleApplication);
		assertTrue(Const2.displayWidth > 0 && Const2.density > 0);
		assertNotNull(QYSaleApplication.getHandler());
		// Running queued main-looper work first lets the registration result be stored before
		// Prefs is read.
		ShadowLooper.idleMainLooper();
		assertFalse(Prefs.getRegId(RuntimeEnvironment.getApplication()).isEmpty());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's launcher entry must name GuidanceActivity, the screen timed below.
		assertEquals(GuidanceActivity.class.getName(), launch.getComponent().getClassName());

		GuidanceActivity activity = Robolectric.buildActivity(GuidanceActivity.class, launch).setup().get();
		// 4900 ms is 100 ms short of the delay, so nothing may be started yet and the activity
		// must still be live.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// The last 100 ms brings the clock to exactly 5000 ms, which fires the delayed start and
		// finish.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
