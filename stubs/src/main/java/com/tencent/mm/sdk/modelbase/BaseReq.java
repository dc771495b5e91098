// Stand-in for the WeChat open SDK, which can't be had here (sign-in, share and pay service):
// the base of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
