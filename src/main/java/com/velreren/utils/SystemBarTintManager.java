/*
 * Wraps the library tint manager so the window's translucent-status flag is set before the
 * superclass constructor sees the activity.
 */
package com.velreren.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The served systembartint manager, with the window's status bar made translucent first when
 * asked, so the tint view can show behind it.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity, boolean translucentStatus) {
		super(setTranslucentStatus(activity, translucentStatus));
	}

	/**
	 * The helper is static because nothing can run before super(...) except inside its argument.
	 * With on false, the mask clears the flag.
	 */
	private static Activity setTranslucentStatus(Activity activity, boolean on) {
		activity.getWindow().setFlags(on ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		return activity;
	}
}
