// Stand-in for the Xiaomi push SDK, which can't be had here: the base of the app's push receiver.
// The push service (MiPushClient here, or a test) sends it an explicit broadcast whose extras say
// what happened: TYPE_REGISTER with EXTRA_REG_ID, or TYPE_PASS_THROUGH / TYPE_NOTIFICATION_CLICKED
// with EXTRA_MESSAGE (a MiPushMessage).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_REG_ID = "regId";
	public static final String EXTRA_MESSAGE = "message";
	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_PASS_THROUGH = "passThrough";
	public static final String TYPE_NOTIFICATION_CLICKED = "notificationClicked";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_REGISTER.equals(type)) {
			// The id is passed as a plain String here; in the push SDK this callback receives a
			// MiPushCommandMessage that holds it.
			onReceiveRegisterResult(context, intent.getStringExtra(EXTRA_REG_ID));
		} else if (TYPE_PASS_THROUGH.equals(type)) {
			onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
		} else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
			onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
		}
	}

	/** The registration id the service gave this install. */
	public void onReceiveRegisterResult(Context context, String regId) {
	}

	/** A message for the app itself, not shown as a notification. */
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	/** The user opened a notification. */
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}
}
