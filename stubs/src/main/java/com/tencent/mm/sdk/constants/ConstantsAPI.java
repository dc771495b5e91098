// Stand-in for the WeChat open SDK, which can't be had here (sign-in, share and pay service):
// the request and response type numbers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
	public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
	public static final int COMMAND_PAY_BY_WX = 5;
}
