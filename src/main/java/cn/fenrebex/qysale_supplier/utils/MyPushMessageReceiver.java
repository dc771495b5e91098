/*
 * Handles three kinds of push events. It stores the registration id in Prefs. A "logout"
 * pass-through message becomes a saved logout flag plus a message to the application's handler. A
 * notification tap opens HomeActivity or LoginActivity. DemoHandler is the handler side: on the
 * main looper it reads the flag back and asks the current home screen to show the offline alert.
 */
package cn.fenrebex.qysale_supplier.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.fenrebex.qysale_supplier.HomeActivity;
import cn.fenrebex.qysale_supplier.LoginActivity;
import cn.fenrebex.qysale_supplier.QYSaleApplication;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Push receiver: keeps the registration id, marks the account logged out when it logs in on
 * another device, and opens the app from a notification.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, String regId) {
		// LoginTask sends it as equipCode.
		Prefs.setRegId(context, regId);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// "Logged in on another device" is a pass-through message whose content is "logout".
		if (message != null && "logout".equals(message.getContent())) {
			Prefs.setLogout(context, true);
			// When no handler is set, only the stored flag records the logout.
			if (QYSaleApplication.getHandler() != null)
				QYSaleApplication.getHandler().sendEmptyMessage(0);
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		// Home when a user is kept, else the login screen; the home pages read the message (PControler.setOldNum).
		boolean loggedIn = !TextUtils.isEmpty(Const.user(context.getApplicationContext()).getPassword());
		Intent intent = new Intent(context, loggedIn ? HomeActivity.class : LoginActivity.class);
		intent.putExtra("key_message", message);
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP reuses an
		// open instance of the target and closes the screens above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Shows the offline notice on the open home screen, on the main thread. A home screen in the
	 * background gets it too: its onResume sees it showing and does not add another.
	 */
	public static class DemoHandler extends Handler {
		private Context context;

		public DemoHandler(Context context) {
			// Bound to the main looper, so sendEmptyMessage from the push thread runs
			// handleMessage on the UI thread.
			super(Looper.getMainLooper());
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity home = HomeActivity.sHomeActivity;
			// The flag is read again here, so a message that arrives after the flag was cleared
			// shows nothing.
			if (Prefs.isLogout(context) && home != null && !home.isFinishing())
				home.showOfflineAlert();
		}
	}
}
