// Stand-in for the WeChat open SDK, which can't be had here (sign-in, share and pay service):
// WeChat's answer to a request, with its error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * The WeChat SDK also defines ERR_COMM (-1) and ERR_SENT_FAILED (-3); this stub has only these
	 * three codes.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();
}
