/*
 * Posts a message to an optional Handler, so callers without one need no check.
 */
package com.velreren.utils;

import android.os.Handler;

public class SendMsgUtils {

	/** Sends a message with what and obj to handler, if there is one. */
	public static void sendMsg(int what, Object obj, Handler handler) {
		if (handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}
}
