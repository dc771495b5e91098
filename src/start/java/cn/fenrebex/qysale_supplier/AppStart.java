/*
 * The launcher intent from the manifest starts a loop. Each pass builds that activity through its
 * full lifecycle, saves a snapshot, gives the main looper 6 s of clock time so delayed starts
 * fire, then takes the next intent the activity started. The loop ends at the first screen that
 * starts nothing. The finally block stops the server even when a screen throws.
 */
package cn.fenrebex.qysale_supplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: Robolectric is the app's host here. It starts the shop
 * server's stand-in, lets Robolectric create QYSaleApplication from the manifest, opens the launcher
 * activity as Android does, advances the clock, and follows each screen that starts the next one,
 * leaving a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		ShopServer server = new ShopServer();
		server.start();
		try
		{
			Context app = RuntimeEnvironment.getApplication();
			// The intent comes from the manifest's launcher entry, so the chain begins where a
			// device would.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while(intent != null)
			{
				// The component's class is loaded by name; asSubclass throws ClassCastException if
				// it is not an Activity.
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				snap(activity);
				// Six seconds covers waits such as the launcher's 5 s delay before it opens the
				// next screen.
				ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
				// Returns null when nothing was started in that time, which ends the loop.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		finally
		{
			server.shutdown();
		}
	}

	private static void snap(Activity activity) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// The configured qualifiers, 360 by 640 dp at mdpi, give 360 by 640 pixels.
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at the exact screen size, so drawing has a
		// complete layout even if no frame was rendered.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are named by the simple class name, so a screen shown twice overwrites its earlier
		// PNG.
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
