// Stand-in for the Xiaomi app store's update SDK, which can't be had here: there is no store to ask,
// so every check answers "no update" (status 3, no response) at once.
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {
	private static XiaomiUpdateListener sListener;

	/** The store's own update dialog never shows here, so there is nothing to turn off. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(XiaomiUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Answers synchronously, before update returns; the store SDK's check is asynchronous.
	 */
	public static void update(Context context) {
		if (sListener != null)
			sListener.onUpdateReturned(3, null);
	}
}
