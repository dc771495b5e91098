// Stand-in for the Xiaomi push SDK, which can't be had here: registration answers at once with an id
// made from the package and the app's id/key, sent to the app's PushMessageReceiver subclass(es)
// declared in the manifest.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
		// Gives the same name-based UUID on every call for one package, appId and appKey; the push
		// service issues its own ids.
		String regId = UUID.nameUUIDFromBytes((context.getPackageName() + appId + appKey).getBytes()).toString();
		Logger.log("registerPush: " + regId);
		Intent intent = new Intent();
		intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_REGISTER);
		intent.putExtra(PushMessageReceiver.EXTRA_REG_ID, regId);
		try {
			ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS).receivers;
			if (receivers == null)
				return;
			for (ActivityInfo info : receivers) {
				if (PushMessageReceiver.class.isAssignableFrom(Class.forName(info.name)))
					context.sendBroadcast(new Intent(intent).setClassName(context, info.name));
			}
		} catch (Exception e) {
			Logger.log("registerPush failed: " + e);
		}
	}
}
