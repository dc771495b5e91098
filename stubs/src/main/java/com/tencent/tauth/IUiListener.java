// Stand-in for the QQ open SDK, which can't be had here (sign-in and share service):
// receives the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
