// Stand-in for the QQ open SDK, which can't be had here (sign-in and share service):
// QQ is not installed, so each share is kept (getLastShareParams) and answered with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	private static Bundle sLastShareParams;

	/**
	 * appId and context are ignored here; the SDK uses them to identify the app.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static Bundle getLastShareParams() {
		return sLastShareParams;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	private void share(Bundle params, IUiListener listener) {
		sLastShareParams = params;
		listener.onError(new UiError(-1, "未安装QQ", ""));
	}
}
