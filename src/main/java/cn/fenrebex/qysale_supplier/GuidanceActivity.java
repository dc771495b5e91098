/*
 * Splash screen that shows the guidance layout, makes the status bar translucent on KitKat and
 * later, and five seconds later opens the login screen and closes itself; onDestroy cancels that
 * pending jump.
 */
package cn.fenrebex.qysale_supplier;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

public class GuidanceActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guidance);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		
		// The delay is in milliseconds, so 5000 is five seconds; finish() takes the splash off the
		// back stack so Back from the login screen does not return here.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(new Intent(GuidanceActivity.this, LoginActivity.class));
				finish();
			}
		}, 5000);
	}

	private final Handler mHandler = new Handler();

	// Left with Back before the delay: the login screen does not open.
	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
